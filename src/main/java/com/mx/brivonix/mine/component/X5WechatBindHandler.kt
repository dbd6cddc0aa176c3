/*
 * Passes the web page's bind payload, as text, to wechatBind on the service at "/mine/service",
 * using "1" when the payload is null.
 */
package com.mx.brivonix.mine.component

import com.mx.brivonix.mine.component.ZmX5WebView.WVJBHandler
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBResponseCallback
import com.zm.common.router.KueRouter
import service.IMineService

object X5WechatBindHandler : WVJBHandler<Any?, Any?> {
    /**
     * No answer is sent through responseCallback.
     */
    override fun handler(data: Any?, responseCallback: WVJBResponseCallback<Any?>) {
        (KueRouter.service("/mine/service") as IMineService).wechatBind(data?.toString() ?: "1")
    }
}
