package com.mx.brivonix.mine.component

import android.annotation.SuppressLint
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBHandler
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBResponseCallback
import com.mx.brivonix.mine.repository.GameRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** **********************************************************************************
 *
 *按关卡请求 fankuaiAdView 并回调结果
 */
@SuppressLint("CheckResult")
object X5FankuaiAdViewHandler : WVJBHandler<Any?, Any?> {
    override fun handler(data: Any?, responseCallback: WVJBResponseCallback<Any?>) {

        // The handler runs on GlobalScope, off the main thread. ZmX5WebView.run posts the reply
        // script back to the main looper, so answering from here still works.
        GlobalScope.launch {
            try {
                JSONObject(data.toString()).apply {
                    if(has("level")) {
                        // The fankuaiAdView result is passed back unchanged.
                        responseCallback.onResult(GameRepository.fankuaiAdView(getInt("level")))
                    } else {
                        // A JSON object without "level" gets a null answer rather than an error.
                        responseCallback.onResult(null)
                    }
                }
            } catch (t: Throwable) {
                // A payload that is not a JSON object, or a non-integer level, gets a null answer.
                responseCallback.onResult(null)
            }
        }

    }
}
