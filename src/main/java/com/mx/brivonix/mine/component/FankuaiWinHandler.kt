/*
 * Passes the integer "level" from the page's JSON payload to GameRepository.fankuaiWin and answers
 * with its return value; for example, {"level":5} calls fankuaiWin(5). Parsing and the repository
 * call run inside a GlobalScope coroutine, so the answer arrives after the handler has returned,
 * and a payload lacking "level" is answered with null.
 */
package com.mx.brivonix.mine.component

import com.mx.brivonix.mine.repository.GameRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

object FankuaiWinHandler : WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBResponseCallback<Any>) {
        GlobalScope.launch {
            try {
                val jsonObj = JSONObject(data.toString())
                if (jsonObj.has("level")) {
                    val result = GameRepository.fankuaiWin(jsonObj.getInt("level"))
                    callback.onResult(result)
                } else {
                    callback.onResult(null)
                }
            } catch (t: Throwable) {
                // A payload that is not a JSON object, or a non-integer level, gets a null answer.
                callback.onResult(null)
            }
        }
    }
}
