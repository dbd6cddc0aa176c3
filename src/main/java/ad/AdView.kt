package ad

import android.view.ViewGroup

/** Handle of one ad. A video position rewards when its shown ad is closed: the reward callback runs before the close one. */
abstract class AdView {
    /** Set for video positions. */
    var video = false
    private var shown = false
    /**
     * Both callbacks default to doing nothing, and registering again replaces the old one rather
     * than adding to it.
     */
    private var reward: () -> Unit = {}
    private var close: () -> Unit = {}

    fun onReward(block: () -> Unit) {
        reward = block
    }

    fun onAdClose(block: () -> Unit) {
        close = block
    }

    protected fun shown() {
        shown = true
    }

    /** The ad was closed: a shown video rewards, then the close callback runs and the ad is released. */
    protected fun closed() {
        if (video && shown) reward()
        // Cleared, so a second close with no new show gives no second reward.
        shown = false
        close()
        destroy()
    }

    abstract fun create(posId: String, sspName: String, index: Int): AdView

    abstract fun loadAD(container: ViewGroup, isPreloadMode: Boolean)

    abstract fun destroy()
}
