/*
 * Bridge handler that switches the main screen to the task tab through the router's main service;
 * it ignores data and never replies.
 */
package com.mx.brivonix.mine.component

import com.zm.common.router.KueRouter
import service.OnBottomNavigationSelected

/**
 * 切换任务tab处理器
 */
object SwitchTabHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        val iMainService = KueRouter.service("/main/service")
        (iMainService as OnBottomNavigationSelected).switchFragment("/module_task/index")
    }
}
