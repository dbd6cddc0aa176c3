/*
 * Bridge handler that requests a video ad for a fixed slot, loads it into the root view once the
 * result succeeds, and calls the page's "guessAdCallback" when the reward fires. The page's
 * callback gets "1" as soon as the request starts, not when the ad plays.
 */
package com.mx.brivonix.mine.component

import ad.AdPoolFactory
import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.zm.common.util.ToastUtils

class VideoAdHandler(
    private val fragment: Fragment,
    private val rootView: ViewGroup,
    private val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        try {
            // A black config replies "0" at once, and no ad is requested.
            if (AdConfigManager.hasBlackConfig()) return callback!!.onResult("0")
            ToastUtils.toast("正在加载视频")
            val videoKey = "in_jingcai_video2"
            val videoLiveData = AdViewFactory.requestAd(videoKey)
            videoLiveData?.observe(fragment, Observer { adInfo ->
                adInfo?.also { info ->
                    if (info.success) {
                        AdPoolFactory.loadAd(info, rootView)?.onReward {
                            webview.callHandler("guessAdCallback")
                        }
                    }
                }

            })
            callback!!.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            // Any throwable raised while setting up the request becomes a "0" reply.
            callback!!.onResult("0")
        }
    }
}
