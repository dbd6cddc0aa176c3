// Stand-in for the aggregation ad SDK's AdController: shows a loaded splash (show, exposure, a tick a second for
// 5 s, then dismissed; its close control skips).
package com.zm.clean.x.sdk.client

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.sdk.lib.common.AdPlaceholder
import com.zm.clean.x.sdk.client.splash.SplashAdExtListener

class AdController internal constructor(private val listener: SplashAdExtListener) {
    fun show(container: ViewGroup?) {
        container ?: return
        val main = Handler(Looper.getMainLooper())
        var left = 5
        lateinit var v: View
        lateinit var tick: Runnable
        val end = { main.removeCallbacks(tick); container.removeView(v); listener.onAdDismissed() }
        v = AdPlaceholder.view(container.context, listener::onAdClicked) { listener.onAdSkip(); end() }
        tick = Runnable { if (left == 0) end() else { listener.onAdTick(left-- * 1000L); main.postDelayed(tick, 1000) } }
        container.addView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        listener.onAdShow()
        listener.onAdExposure()
        tick.run()
    }
}
