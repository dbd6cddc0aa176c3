/*
 * Bridge handler that starts the ring via RingUtils; it ignores data and never replies.
 */
package com.mx.brivonix.mine.component

import utils.RingUtils

/**
 * 播放铃声处理器
 */
object RingHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        RingUtils.startRing()
    }
}
