package selviria.ad.loader

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/** The preload cache: preloaded ads (or the loaders holding them) under "sspName:posId", each taken once. */
object NativeAdTracker {
    private val ads = ConcurrentHashMap<String, ConcurrentLinkedQueue<Any>>()

    fun key(sspName: String?, posId: String?) = "$sspName:$posId"

    fun addAd(key: String, ad: Any) {
        ads.getOrPut(key) { ConcurrentLinkedQueue() }.add(ad)
    }

    fun getPreloadedAd(key: String): Any? = ads[key]?.poll()

    fun remove(key: String) {
        ads.remove(key)
    }
}
