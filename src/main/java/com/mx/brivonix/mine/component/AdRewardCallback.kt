package com.mx.brivonix.mine.component

// Calls the page's JS handler once the video reward is granted
class AdRewardCallback(private val observer: AdLoadObserver) : () -> Unit {

    /**
     * Calls the page handler named in the request's "callBack" field.
     */
    override fun invoke() {
        observer.handler.webview.callHandler(observer.callBack)
    }

}
