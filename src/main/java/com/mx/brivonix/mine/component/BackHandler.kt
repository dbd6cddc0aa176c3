/*
 * Ignores the payload and only calls KueRouter.back, without replying through the callback.
 */
package com.mx.brivonix.mine.component

import com.zm.common.router.KueRouter
import wendu.webviewjavascriptbridge.WVJBWebView

object BackHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        KueRouter.back()
    }
}
