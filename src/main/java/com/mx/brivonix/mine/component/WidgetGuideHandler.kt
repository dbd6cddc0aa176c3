/*
 * Decides how to help the user add the home-screen widget. If a widget provider is already
 * present, the view model is told through onWidgetExists. Otherwise, when ROMUtil.isEmui() is
 * true, setWidgetToHome is tried and the guide page opens only if it returns false. On any other
 * ROM the guide page opens directly.
 */
package com.mx.brivonix.mine.component

import app.MyApplication

import com.mx.brivonix.mine.viewmodel.GameViewModel
import com.zm.common.BaseApplication
import com.zm.common.router.KueRouter
import com.zm.common.util.WidgetProviderUtils

import configs.H5


import utils.ROMUtil

import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

class WidgetGuideHandler(
    private val viewModel: Lazy<GameViewModel>,
) : WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBResponseCallback<Any>) {
        if (WidgetProviderUtils.checkHasWidgetProvider(MyApplication.getAppContext()))
            viewModel.value.onWidgetExists()
        else if (ROMUtil.isEmui()) {
            if (!WidgetProviderUtils.setWidgetToHome(BaseApplication.app))
                KueRouter.push(
                    "/module_task/page",
                    mapOf("url" to H5.WIDGET_GUIDE_URL)
                )
        } else KueRouter.push("/module_task/page", mapOf("url" to H5.WIDGET_GUIDE_URL))
    }
}
