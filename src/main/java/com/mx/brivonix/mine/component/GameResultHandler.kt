/*
 * Handles the page's game result: on isSuccess it asks GameViewModel for the level's coins,
 * otherwise it shows the game ad dialog with no entity, then answers "1".
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import com.mx.brivonix.mine.viewmodel.GameViewModel
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class GameResultHandler(
    private val viewModel: Lazy<GameViewModel>,
    private val fragment: Fragment,
    private val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // Kept in the shared WVJBWebViewHelper.gameJsonObject, which the phone-dial classes
            // also overwrite.
            WVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
            if (WVJBWebViewHelper.gameJsonObject.getBoolean("isSuccess")) {
                viewModel.value.winGameCoin(WVJBWebViewHelper.gameJsonObject.getInt("level"))
            } else {
                WVJBWebViewHelper.showGameAdDialog(fragment, null, viewModel.value, webview)
            }
            callback.onResult("1")
        } catch (t: Throwable) {
            // Bad JSON or a missing isSuccess or level key ends here with "0".
            callback.onResult("0")
        }
    }
}
