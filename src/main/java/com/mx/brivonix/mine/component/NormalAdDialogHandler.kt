/*
 * Hands the raw payload string, the view model, the bridge callback and the web view to
 * WVJBWebViewHelper.showNormalAdDialog, then answers "1"; if the helper throws, "0" is sent
 * instead.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import com.mx.brivonix.mine.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdDialogHandler(
    private val fragment: Fragment,
    private val viewModel: Lazy<GameViewModel>,
    private val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            WVJBWebViewHelper.showNormalAdDialog(fragment, data.toString(), viewModel.value, callback, webview)
            callback.onResult("1")
        } catch (t: Throwable) {
            callback.onResult("0")
        }
    }

}
