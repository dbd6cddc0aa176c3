/*
 * Passes the page's payload as text to the mine service's wechatBind, sending "1" when the payload
 * is null. The service is looked up by its router path on each call.
 */
package com.mx.brivonix.mine.component

import com.zm.common.router.KueRouter

import service.IMineService

import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

object WechatBindHandler : WVJBHandler<Any?, Any> {
    override fun handler(data: Any?, callback: WVJBResponseCallback<Any>) {
        (KueRouter.service("/mine/service") as IMineService).wechatBind(
            data?.toString() ?: "1"
        )
    }

}
