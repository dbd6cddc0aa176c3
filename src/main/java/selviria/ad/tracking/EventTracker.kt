/*
 * Gives one tracking entry point that takes an action name and string parameters.
 */
package selviria.ad.tracking

object EventTracker {
    fun track(action: String, params: List<String>) {
    }
}
