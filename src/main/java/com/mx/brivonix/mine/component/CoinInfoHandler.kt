/*
 * Lets a web page ask for the coin info to be reloaded: CoinInfoLiveData.refresh() is called, then
 * "1" is answered straight away, carrying no refresh result.
 */
package com.mx.brivonix.mine.component

import livedata.CoinInfoLiveData

import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

object CoinInfoHandler : WVJBHandler<Any?, Any> {
    override fun handler(data: Any?, callback: WVJBResponseCallback<Any>) {
        CoinInfoLiveData.refresh()
        callback.onResult("1")
    }
}
