package selviria.ad.loader

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/** The preload cache: preloaded ads (or the loaders holding them) under "sspName:posId", each taken once. */
object NativeAdTracker {
    private val ads = ConcurrentHashMap<String, ConcurrentLinkedQueue<Any>>()
    private val limits = ConcurrentHashMap<String, Int>()

    /**
     * Null parts become "null", e.g. key(null, "7") is "null:7".
     */
    fun key(sspName: String?, posId: String?) = "$sspName:$posId"

    /** At most [count] ads are kept under [key]; more are dropped. */
    fun limit(key: String, count: Int) {
        // Applies only to later adds; ads already kept beyond the new limit stay.
        limits[key] = count
    }

    fun addAd(key: String, ad: Any) {
        val queue = ads.getOrPut(key) { ConcurrentLinkedQueue() }
        // The size check and the add share the queue's lock, so two concurrent adds cannot both
        // slip past the limit.
        synchronized(queue) { if (queue.size < (limits[key] ?: Int.MAX_VALUE)) queue.add(ad) }
    }

    /**
     * Takes the oldest ad of any type; null when none is cached.
     */
    fun getPreloadedAd(key: String): Any? = ads[key]?.poll()

    /** Takes the first ad under [key] that is a [type], leaving the others in the cache. */
    fun <T> getPreloadedAd(key: String, type: Class<T>): T? =
        ads[key]?.let { queue -> queue.firstOrNull(type::isInstance)?.takeIf(queue::remove) }?.let(type::cast)

    fun count(key: String) = ads[key]?.size ?: 0

    /**
     * Drops the whole queue; the key's limit stays in place.
     */
    fun remove(key: String) {
        ads.remove(key)
    }
}
