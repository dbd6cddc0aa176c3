package ad

import ad.repository.AdInfo
import android.view.ViewGroup
import selviria.ad.nativead.NativeAdLoader
import selviria.ad.views.FeedAdLoader
import selviria.ad.views.InterstitialAdLoader
import selviria.ad.views.SplashAdLoader

object AdPoolFactory {
    /** Creates the loader of the position's kind, starts its load and shows it into [container]; null for an unknown kind. */
    fun loadAd(info: AdInfo, container: ViewGroup): AdView? {
        // A position with no config gives no ad.
        val c = info.config ?: return null
        val ad = when (c.kind) {
            "splash" -> SplashAdLoader()
            "interstitial", "video" -> InterstitialAdLoader()
            "feed" -> FeedAdLoader()
            "ks_native" -> NativeAdLoader()
            else -> return null
        }
        // Video positions share the interstitial loader; this flag alone makes their close run the
        // reward callback.
        ad.video = c.kind == "video"
        ad.create(c.posid.orEmpty(), c.sspName.orEmpty(), c.style)
        ad.loadAD(container, true)
        return ad
    }
}
