/*
 * Bridge handler that starts loading a video ad at a fixed in-game position. It attaches an
 * observer, tagged with the page's type, that lives as long as the fragment's lifecycle. It
 * answers "1" once the request starts, not when the video ends.
 */
package com.mx.brivonix.mine.component

import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.util.ToastUtils
import org.json.JSONObject

class X5GameVideoHandler(
    val fragment: Fragment,
    val rootView: ViewGroup,
    val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any?> {

    override fun handler(t: Any, wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any?>) {
        try {
            // With a blocking ad config the page gets "0" and no ad is requested.
            if (AdConfigManager.hasBlackConfig()) {
                wvjbResponseCallback.onResult("0")
                return
            }
            val obj = JSONObject(t.toString())
            // The type defaults to 0 when the payload has no "type" key.
            var type = 0
            if (obj.has("type")) {
                type = obj.getInt("type")
            }

            ToastUtils.toast("正在加载视频")
            // If requestAd returns null, no observer is attached, but "1" is still sent.
            AdViewFactory.requestAd("in_game_video")?.observe(
                fragment,
                X5GameVideoObserver(this, type)
            )
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            wvjbResponseCallback.onResult("0")
        }
    }



}
