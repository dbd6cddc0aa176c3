/*
 * Bridge handler that looks up the task service through the router and asks it to refresh, passing
 * false; it never replies.
 */
package com.mx.brivonix.mine.component

import com.zm.common.router.KueRouter
import service.ITaskService

object TaskRefreshHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        val service = KueRouter.service("/task/service") as ITaskService
        service.refresh(false)
    }
}
