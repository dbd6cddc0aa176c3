/*
 * Bridge handler that gives the normal ad dialog helper the page's raw payload, the resolved view
 * model, the web view and the response callback itself. It then answers "1"; any exception while
 * showing the dialog answers "0" instead.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import com.mx.brivonix.mine.viewmodel.GameViewModel

class X5NormalAdDialogHandler(
    val fragment: Fragment,
    val viewModel: Lazy<GameViewModel>,
    val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any?> {

    override fun handler(t: Any, wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any?>) {
        try {
            ZmX5WebViewHelper.showNormalAdDialog(
                fragment,
                data = t.toString(),
                viewModel = viewModel.value,
                callback = wvjbResponseCallback,
                webview = webview
            )
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }


}
