package com.mx.brivonix.mine.component

import ad.AdPoolFactory
import ad.repository.AdInfo
import androidx.lifecycle.Observer

class ZmX5WebViewHelperRegisterHandler44Observer(
    val outerZmX5WebViewHelperRegisterHandler44: ZmX5WebViewHelperRegisterHandler44,
    val callBackName: String
) : Observer<AdInfo?> {

    override fun onChanged(data: AdInfo?) {
        if (data == null) return
        if (data.success) {
            AdPoolFactory.loadAd(data, outerZmX5WebViewHelperRegisterHandler44.rootView)?.onReward {
                outerZmX5WebViewHelperRegisterHandler44.webview.callHandler(callBackName)
            }
        }
    }


}
