/*
 * Starts an in-game video ad for the page: it reads an optional type, requests the "in_game_video"
 * ad and attaches a GameVideoObserver tied to the fragment's lifecycle.
 */
package com.mx.brivonix.mine.component

import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.util.ToastUtils
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class GameVideoHandler(
    val fragment: Fragment,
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
            // type is optional, so a payload such as {} gives videoType 0, which is handed to
            // GameVideoObserver.
            var videoType = 0
            if (jsonObject.has("type")) {
                videoType = jsonObject.getInt("type")
            }

            ToastUtils.toast("正在加载视频")
            val inGameVideoCom = AdViewFactory.requestAd("in_game_video")
            inGameVideoCom?.observe(fragment, GameVideoObserver(this, videoType))
            // "1" is sent as soon as the request is made, before any video loads, and also when
            // requestAd returns null.
            callback.onResult("1")
        } catch (t: Throwable) {
            t.printStackTrace()
            callback.onResult("0")
        }
    }

}
