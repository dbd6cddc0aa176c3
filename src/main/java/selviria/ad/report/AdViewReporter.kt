package selviria.ad.report

import android.view.ViewGroup
import selviria.ad.tracking.EventTracker

/** Reports clicks on and exposures of self-rendered ads, with the ad view's size. */
class AdViewReporter private constructor() {
    fun reportClick(view: ViewGroup) = report("ad_click", view)

    fun reportShow(view: ViewGroup) = report("ad_show", view)

    private fun report(action: String, view: ViewGroup) = EventTracker.track(action, listOf("${view.width}", "${view.height}"))

    companion object {
        val instance = AdViewReporter()
    }
}
