// Stand-in for the ad monitor's ADMA: the record of a shown vendor ad (platform type, title, description, icon).
package ad.ac.core.monitor

import com.kwad.sdk.api.KsNativeAd

object ADMA {
    /** Kuaishou. */
    const val TYPE5 = 5

    fun buildAdInfo(ad: KsNativeAd, type: Int): Map<String, Any?> =
        mapOf("type" to type, "title" to ad.appName, "desc" to ad.adDescription, "icon" to ad.appIconUrl)
}
