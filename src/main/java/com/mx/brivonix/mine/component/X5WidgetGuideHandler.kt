/*
 * Handles a web request about the home-screen widget by taking one of three paths. If a widget
 * provider already exists, it tells the GameViewModel. On EMUI it tries to place the widget on the
 * home screen directly. Otherwise, or when that placement fails, it opens H5.WIDGET_GUIDE_URL in
 * the task page through the router. The payload is ignored and no answer is sent.
 */
package com.mx.brivonix.mine.component

import android.annotation.SuppressLint
import app.MyApplication
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBHandler
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBResponseCallback
import com.mx.brivonix.mine.viewmodel.GameViewModel
import com.zm.common.BaseApplication
import com.zm.common.router.KueRouter
import com.zm.common.util.WidgetProviderUtils
import configs.H5
import utils.ROMUtil

/** **********************************************************************************
 *
 *初始化桌面组件
 *
 */
@SuppressLint("CheckResult")
class X5WidgetGuideHandler(private val viewModel: Lazy<GameViewModel>)
    : WVJBHandler<Any?, Any?> {
    override fun handler(data: Any?, responseCallback: WVJBResponseCallback<Any?>) {
        if(WidgetProviderUtils.checkHasWidgetProvider(MyApplication.context())){

            // The Lazy view model is created on first access, so the other two paths never create
            // it.
            viewModel.value.onWidgetExists()

        }else if(ROMUtil.isEmui()){
            // A false result means the direct placement did not happen, so the guide page opens
            // instead.
            if(!WidgetProviderUtils.setWidgetToHome(BaseApplication.getApp())){
                KueRouter.push("/module_task/page", mapOf("url" to H5.WIDGET_GUIDE_URL))
            }
        }else{
            KueRouter.push("/module_task/page", mapOf("url" to H5.WIDGET_GUIDE_URL))
        }
    }
}
