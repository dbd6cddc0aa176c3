/*
 * Bridge handler that ignores its data and never answers the callback.
 */
package com.mx.brivonix.mine.component

/**
 * 无操作处理器
 */
object NoOpHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        // 不做任何操作
    }
}
