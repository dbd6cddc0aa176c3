package ad.repository

import com.zm.common.Kue
import configs.get
import configs.getHttp
import selviria.ad.data.AdConfig
import selviria.ad.feed.FeedAdLoader
import selviria.ad.feed.ImageCheckedFeedAdLoader
import selviria.ad.feedlist.FeedListAd
import selviria.ad.loader.NativeAdTracker
import selviria.ad.nativead.KsNativeAdPreloader
import selviria.ad.tracking.EventTracker
import kotlin.concurrent.thread

/** The ad configuration from the server (blacklist flag and positions), its preloading and the preload reports. */
object AdConfigManager {
    private class Config(val black: Boolean = false, val positions: List<AdConfig>? = null)

    /**
     * Volatile: written by whichever worker thread fetched, and read from the main thread and the
     * request threads.
     */
    @Volatile
    private var current: Config? = null

    /** Fetches the config (blocking), keeps it and starts the preloaders of its positions. */
    fun config() {
        val c = Kue.kue.getHttp().post {
            url = "/common/ad/config"
            // Blocking request, so config() runs on worker threads (preLoadSSPConfig, requestAd).
            synch = true
        }?.get(Config::class.java) ?: return
        // A failed fetch returns above, so the previous config, or none, stays in place.
        current = c
        c.positions?.forEach(::preload)
    }

    /** Preloads [adName]'s position; without a config yet, fetches it off the main thread (which preloads all). */
    fun preLoadSSPConfig(adName: String) {
        // With no config yet, the fetched config preloads every position, not only adName's.
        if (current == null) thread { config() } else position(adName)?.let(::preload)
    }

    /**
     * False while no config is held, so nothing is blocked before the first fetch.
     */
    fun hasBlackConfig() = current?.black == true

    /**
     * An unknown position, or missing or blank scripts, counts as invalid.
     */
    fun hasValidScripts(adName: String) = !position(adName)?.scripts.isNullOrBlank()

    fun getExtendString(adName: String, key: String) = position(adName)?.extend?.get(key)

    /**
     * False before any config, and for positions without a preload count.
     */
    fun checkIsPreload(sspName: String, posId: String) =
        current?.positions?.any { it.sspName == sspName && it.posid == posId && it.preload != null } == true

    /** Blocking: fetches the config when there is none yet. */
    internal fun adInfo(adName: String): AdInfo {
        // Blocks on the network until the fetch ends.
        if (current == null) config()
        val p = position(adName)
        // An unknown position or a blacklisted device gives success = false; the position's
        // config, if any, is kept.
        return AdInfo(p != null && !hasBlackConfig(), p)
    }

    private fun position(name: String) = current?.positions?.find { it.name == name }

    /**
     * Baidu positions preload Baidu feed ads (image-checked for interstitials), Kuaishou native positions Kuaishou ads,
     * other feed positions an SDK feed; the cache keeps no more than the position's `preload` count.
     */
    private fun preload(p: AdConfig) {
        if (p.preload == null) return
        val key = NativeAdTracker.key(p.sspName, p.posid)
        // Example: preload 3 with 1 cached sets the limit to 3 and starts a loader; with 3 cached
        // nothing loads.
        val count = p.preload.toInt()
        // The limit is set before the count check, so a lowered count applies even when the cache
        // is already full.
        NativeAdTracker.limit(key, count)
        if (NativeAdTracker.count(key) >= count) return
        when {
            p.sspName == "baidu" && p.kind == "interstitial" -> ImageCheckedFeedAdLoader()
            p.sspName == "baidu" -> FeedAdLoader()
            p.kind == "ks_native" -> KsNativeAdPreloader()
            p.kind == "feed" -> FeedListAd()
            else -> null
        }?.loadAd(p)
    }

    fun reportPreApplySuccess(count: Int, preload: String?, posid: String?, adtype: Int?) =
        report("ad_preload_success", count, preload, posid, adtype)

    fun reportPreFail(code: Int, msg: String?, posid: String?, adtype: Int?) = report("ad_preload_fail", code, msg, posid, adtype)

    fun reportApplyCache(sspName: String, styleType: Int, requestId: String, loadTime: Long) =
        report("ad_apply_cache", sspName, styleType, requestId, loadTime)

    /**
     * Every value is sent as text, so a null becomes "null".
     */
    private fun report(action: String, vararg values: Any?) = EventTracker.track(action, values.map { "$it" })
}
