package ad.repository

import selviria.ad.data.AdConfig

/** The answer to an ad request: [success] when the position is configured and the device is not blacklisted. */
data class AdInfo(val success: Boolean, val config: AdConfig?)
