package com.mx.brivonix.mine.component

import ad.AdPoolFactory
import ad.repository.AdInfo
import androidx.lifecycle.Observer

class ZmX5WebViewHelperRegisterHandler36Observer(
    private val outer: ZmX5WebViewHelperRegisterHandler36,
    private val type: Int
) : Observer<AdInfo?> {
    override fun onChanged(t: AdInfo?) {
        if (t != null && t.success) {
            AdPoolFactory.loadAd(t, outer.rootView)?.onReward { outer.webview.callHandler("gameVideoCallback", type) }
        }
    }
}
