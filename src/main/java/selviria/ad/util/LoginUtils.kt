package selviria.ad.util

import selviria.ad.tracking.EventTracker

object LoginUtils {
    fun onLoginSuccess() = EventTracker.track("login", listOf("success"))
}
