/*
 * Reacts to an ad-load result from NormalAdVideoHandler: a successful AdInfo is loaded into the
 * handler's root view, and its reward is hooked to AdRewardCallback.
 */
package com.mx.brivonix.mine.component

import ad.AdPoolFactory
import ad.repository.AdInfo
import androidx.lifecycle.Observer

class AdLoadObserver(val handler: NormalAdVideoHandler, val callBack: String) : Observer<AdInfo?> {

    override fun onChanged(t: AdInfo?) {
        if (t != null && t.success) {
            val ad = AdPoolFactory.loadAd(t, handler.rootView)
            ad?.onReward(AdRewardCallback(this))
        }
    }

}
