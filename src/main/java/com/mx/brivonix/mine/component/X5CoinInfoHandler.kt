/*
 * Lets the web page trigger CoinInfoLiveData.refresh(). The payload is ignored and "1" is answered
 * straight away, without waiting for the refresh.
 */
package com.mx.brivonix.mine.component

import com.mx.brivonix.mine.component.ZmX5WebView.WVJBHandler
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBResponseCallback
import livedata.CoinInfoLiveData

/** **********************************************************************************
 *修改单张金币奖励
 */
object X5CoinInfoHandler : WVJBHandler<Any?, Any?> {
    override fun handler(data: Any?, responseCallback: WVJBResponseCallback<Any?>) {
        CoinInfoLiveData.refresh()
        responseCallback.onResult("1")
    }
}
