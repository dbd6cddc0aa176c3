package com.mx.brivonix.mine.component

import kotlin.jvm.internal.Lambda

// Calls the page's JS handler once the video reward is granted
class AdRewardCallback(private val outer: AdLoadObserver) : Function0<Unit>, Lambda<Unit>(0) {

    /**
     * Calls the page handler named in the request's "callBack" field.
     */
    override fun invoke() {
        outer.outer.webview.callHandler(outer.callBack)
    }

}
