/*
 * Starts a rewarded video for the page: it reads callBack and video_pos, requests an ad for that
 * position and attaches AdLoadObserver, so that AdRewardCallback can later call the page's
 * callBack handler.
 */
package com.mx.brivonix.mine.component

import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.util.LogUtils
import com.zm.common.util.ToastUtils
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * AdLoadObserver reads rootView, and AdRewardCallback reads webview, through this handler.
 */
class NormalAdVideoHandler(
    private val fragment: Fragment,
    val rootView: ViewGroup,
    val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // Blacklisted devices get no ads, and the page gets "0"
            if (AdConfigManager.hasBlackConfig()) {
                callback.onResult("0")
                return
            }
            val jsonObject = JSONObject(data.toString())
            // Both keys are required; getString throws if either is missing, so the page gets "0"
            // and no ad is requested.
            val callBack = jsonObject.getString("callBack")
            val videoPos = jsonObject.getString("video_pos")

            ToastUtils.toast("正在加载视频")
            AdViewFactory.requestAd(videoPos)?.observe(fragment, AdLoadObserver(this, callBack))
            // "1" only confirms the request.
            callback.onResult("1")
        } catch (t: Throwable) {
            t.printStackTrace()
            LogUtils.tag("showNormalAdVideo").i("Throwable=$t")
            callback.onResult("0")
        }
    }
}
