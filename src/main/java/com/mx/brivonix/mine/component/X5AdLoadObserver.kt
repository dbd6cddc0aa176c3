package com.mx.brivonix.mine.component

import ad.AdPoolFactory
import ad.repository.AdInfo
import androidx.lifecycle.Observer

class X5AdLoadObserver(
    val handler: X5NormalAdVideoHandler,
    val callBackName: String
) : Observer<AdInfo?> {

    override fun onChanged(data: AdInfo?) {
        if (data == null) return
        if (data.success) {
            // callBackName is called only on reward, when a shown video position's ad is closed.
            AdPoolFactory.loadAd(data, handler.rootView)?.onReward {
                handler.webview.callHandler(callBackName)
            }
        }
    }


}
