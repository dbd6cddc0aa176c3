package com.mx.brivonix.mine.component

import ad.AdPoolFactory
import ad.repository.AdInfo
import androidx.lifecycle.Observer

/** Plays the game video; on reward tells the page with the requested video type. */
class GameVideoObserver(private val handler: GameVideoHandler, private val type: Int) : Observer<AdInfo?> {
    override fun onChanged(t: AdInfo?) {
        if (t != null && t.success) {
            // The reward runs only when a video position's shown ad is closed, so other kinds
            // never call gameVideoCallback.
            AdPoolFactory.loadAd(t, handler.rootView)?.onReward { handler.webview.callHandler("gameVideoCallback", type) }
        }
    }
}
