package selviria.ad.data

import com.google.gson.annotations.SerializedName

/** One ad position of the ad config. [kind]: splash, interstitial, video, feed or ks_native; [preload]: ads to preload. */
data class AdConfig(
    val name: String? = null,
    val posid: String? = null,
    @SerializedName("ssp_name") val sspName: String? = null,
    val kind: String? = null,
    val style: Int = 0,
    val preload: String? = null,
    val preapply: Int? = null,
    val adtype: Int? = null,
    val scripts: String? = null,
    val extend: Map<String, String>? = null
)
