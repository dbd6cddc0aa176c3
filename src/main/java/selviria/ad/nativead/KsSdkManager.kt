package selviria.ad.nativead

import com.kwad.sdk.api.KsLoadManager

/** Holds the Kuaishou SDK's load manager. */
class KsSdkManager private constructor() {
    private val loadManager = KsLoadManager()

    /**
     * Never null despite the nullable type.
     */
    fun getLoadManager(): KsLoadManager? = loadManager

    companion object {
        /**
         * Created on first access; lazy is synchronized by default.
         */
        val instance by lazy { KsSdkManager() }
    }
}
