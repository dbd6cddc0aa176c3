/*
 * Bridge handler that passes the page's data as a string, plus its fragment, callback and web
 * view, to the helper's dialog routine.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment

/**
 * 显示弹框处理器
 */
class ShowDialogHandler(
    private val fragment: Fragment,
    private val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        // Null data or a null callback throws before the dialog opens.
        val json = data!!.toString()
        ZmX5WebViewHelper.showDialog(fragment, json, callback!!, webview)
    }
}
