package selviria.ad.nativead

import ad.repository.AdConfigManager
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import selviria.ad.data.AdConfig
import selviria.ad.loader.BaseAdLoader
import selviria.ad.loader.NativeAdTracker

/** Preloads a Kuaishou native position: its `preload` count of ads go into the cache under the key NativeAdLoader reads. */
class KsNativeAdPreloader : BaseAdLoader() {
    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        // posid must be numeric and preload must be set; otherwise this throws before any request
        // is made.
        val scene = KsScene.Builder(codeId().toLong()).build().apply { adNum = contentObj.preload!!.toInt() }
        // With no load manager nothing is requested and the status stays 1.
        KsSdkManager.instance.getLoadManager()?.loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
            override fun onError(code: Int, msg: String) = reportError(code, msg)

            override fun onNativeAdLoad(list: MutableList<KsNativeAd>?) {
                // An empty list counts as a failure with code -404.
                if (list.isNullOrEmpty()) return reportError(-404, "广告数据为空")
                // Each ad is added on its own, so the key's limit may drop some; the success
                // report still counts the whole list.
                list.forEach { NativeAdTracker.addAd(cacheKey, it) }
                setStatusCode(2)
                setLoading(false)
                AdConfigManager.reportPreApplySuccess(list.size, contentObj.preload, contentObj.posid, contentObj.adtype)
            }
        })
    }
}
