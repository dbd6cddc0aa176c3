package com.mx.brivonix.mine.component

import ad.AdPoolFactory
import ad.repository.AdInfo
import androidx.lifecycle.Observer

class X5GameVideoObserver(
    private val handler: X5GameVideoHandler,
    private val type: Int
) : Observer<AdInfo?> {
    override fun onChanged(t: AdInfo?) {
        if (t != null && t.success) {
            // Only a successful load is shown. The page hears gameVideoCallback only from the
            // reward callback.
            AdPoolFactory.loadAd(t, handler.rootView)?.onReward { handler.webview.callHandler("gameVideoCallback", type) }
        }
    }
}
