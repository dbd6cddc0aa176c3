// Stand-in for the aggregation ad SDK's feed ad view: render() builds the placeholder; exposed once it is attached,
// clicked when tapped, dismissed (and removed) by its close control.
package com.zm.clean.x.sdk.client.feedlist

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.android.sdk.lib.common.AdPlaceholder

class AdView internal constructor(private val size: AdSize?, private val listener: FeedListAdListener) {
    private var v: View? = null
    val view: View get() = v!!

    fun render(activity: Activity) {
        if (v != null) return
        v = AdPlaceholder.view(activity, { listener.onAdClicked(this) }) { recycle(); listener.onAdDismissed(this) }.apply {
            size?.let { layoutParams = ViewGroup.LayoutParams(it.width, it.height) }
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    removeOnAttachStateChangeListener(this)
                    listener.onADExposed(this@AdView)
                }

                override fun onViewDetachedFromWindow(view: View) {}
            })
        }
    }

    fun recycle() {
        v?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
