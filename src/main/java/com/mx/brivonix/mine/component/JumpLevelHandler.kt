/*
 * Handles a jump-level report: it reads level from the JSON, asks GameViewModel.winJumpCoin for
 * it, and answers "1", or "0" on any failure.
 */
package com.mx.brivonix.mine.component

import com.mx.brivonix.mine.viewmodel.GameViewModel
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class JumpLevelHandler(
    private val viewModel: Lazy<GameViewModel>,
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // Stored in the shared WVJBWebViewHelper.jumpJsonObject field.
            WVJBWebViewHelper.jumpJsonObject = JSONObject(data.toString())
            viewModel.value.winJumpCoin(WVJBWebViewHelper.jumpJsonObject.getInt("level"))
            callback.onResult("1")
        } catch (t: Throwable) {
            callback.onResult("0")
        }
    }

}
