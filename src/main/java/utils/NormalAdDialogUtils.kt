package utils

import ad.AdPoolFactory
import ad.AdViewFactory
import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

object NormalAdDialogUtils {

    /**
     * Reward dialog: the coin amount, [desc], and the ad of [dialogAdPosition]. Its button runs [onDouble];
     * with [type] 1 the rewarded video of [videoAdPosition] plays first.
     */
    fun showAdDialog(
        fragment: Fragment, coin: Int, type: Int = 0, desc: String = "", btnText: String = "",
        videoAdPosition: String = "", dialogAdPosition: String = "", onDouble: (() -> Unit)? = null
    ) {
        val ctx = fragment.context ?: return
        val ad = FrameLayout(ctx)
        if (dialogAdPosition.isNotEmpty()) loadAd(fragment, dialogAdPosition, ad)
        AlertDialog.Builder(ctx)
            .setTitle("恭喜获得 $coin 金币")
            .setMessage(desc.ifEmpty { null })
            .setView(ad)
            .setPositiveButton(btnText.ifEmpty { "开心收下" }) { _, _ ->
                onDouble?.let {
                    val root = fragment.activity?.findViewById<ViewGroup>(android.R.id.content)
                    if (type == 1 && videoAdPosition.isNotEmpty() && root != null) showVideoAdDialog(fragment, root, videoAdPosition, it) else it()
                }
            }
            .show()
    }

    /** Plays the rewarded video of [adPosition] in [container]; [onReward] runs when it rewards. */
    fun showVideoAdDialog(fragment: Fragment, container: ViewGroup, adPosition: String, onReward: () -> Unit) {
        loadAd(fragment, adPosition, container, onReward)
    }

    private fun loadAd(fragment: Fragment, position: String, container: ViewGroup, onReward: (() -> Unit)? = null) {
        AdViewFactory.requestAd(position)?.observe(fragment) { info ->
            if (info != null && info.success) AdPoolFactory.loadAd(info, container)?.let { ad -> onReward?.let { ad.onReward(it) } }
        }
    }
}
