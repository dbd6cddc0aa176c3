/*
 * Forwards the page's sign-in dialog request to WVJBWebViewHelper.signInShowDialog, passing the
 * payload as text together with the callback and the fragment and web view this handler was built
 * with.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment

import wendu.webviewjavascriptbridge.WVJBWebView
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

class SignInDialogHandler(
    private val fragment: Fragment,
    private val webview: WVJBWebView
) : WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBResponseCallback<Any>) {
        WVJBWebViewHelper.signInShowDialog(fragment, data.toString(), callback, webview)
    }
}
