// Stand-in for the Kuaishou ad SDK's KsScene and KsLoadManager: a native ad request answers on the main thread
// with adNum placeholder ads, or an error for a position id that is not positive.
package com.kwad.sdk.api

import android.os.Handler
import android.os.Looper

class KsScene private constructor(val posId: Long) {
    var adNum = 1
    var width = 0
    var height = 0

    class Builder(private val posId: Long) {
        fun build() = KsScene(posId)
    }
}

class KsLoadManager {
    interface NativeAdListener {
        fun onError(code: Int, msg: String)
        fun onNativeAdLoad(list: MutableList<KsNativeAd>?)
    }

    /**
     * This stub answers without any network request, unlike the Kuaishou SDK.
     */
    fun loadNativeAd(scene: KsScene, listener: NativeAdListener) {
        Handler(Looper.getMainLooper()).post {
            if (scene.posId <= 0) listener.onError(40003, "广告位 ${scene.posId} 无效")
            else listener.onNativeAdLoad(MutableList(scene.adNum) { KsNativeAd(scene.posId) })
        }
    }
}
