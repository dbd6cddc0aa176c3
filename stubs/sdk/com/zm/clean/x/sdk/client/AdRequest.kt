// Stand-in for the aggregation ad SDK's AdRequest: a request for one code id. Each load answers on the main thread
// with placeholder ads in the real SDK's callback order, or an AdError when the code id is empty.
package com.zm.clean.x.sdk.client

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.android.sdk.lib.common.AdPlaceholder
import com.zm.clean.x.sdk.client.feedlist.AdSize
import com.zm.clean.x.sdk.client.feedlist.AdView
import com.zm.clean.x.sdk.client.feedlist.FeedListAdListener
import com.zm.clean.x.sdk.client.interstitial.InterstitialAdListener
import com.zm.clean.x.sdk.client.splash.SplashAdExtListener
import java.util.UUID

class AdRequest private constructor(b: Builder) {
    val context: Context? = b.context
    val codeId = b.id
    val adRequestCount = b.count
    val isSupportVideo = b.video
    val videoSettings = b.settings
    val timeoutMs = b.timeout
    val requestId = UUID.randomUUID().toString()
    val adDownloadConfirmListener: AdDownloadConfirmListener? = null
    private val params = b.params
    fun hasParameterBitValue(key: String, bit: Int) = ((params[key] ?: 0) and bit) != 0
    private val adSize = b.size
    private val main = Handler(Looper.getMainLooper())
    private var recycled = false

    class Builder(internal val context: Context?) {
        internal var id = ""
        internal var count = 1
        internal var size: AdSize? = null
        internal var video = false
        internal var settings = VideoSettings.Builder().build()
        internal var timeout = 5000
        fun setCodeId(codeId: String) = apply { id = codeId }
        fun setAdRequestCount(n: Int) = apply { count = n }
        fun setAdSize(adSize: AdSize) = apply { size = adSize }
        fun setSupportVideo(b: Boolean) = apply { video = b }
        fun setVideoSettings(s: VideoSettings) = apply { settings = s }
        fun setTimeoutMs(ms: Int) = apply { timeout = ms }
        internal val params = HashMap<String, Int>()
        fun setParameter(key: String, value: Int) = apply { params[key] = value }
        fun build() = AdRequest(this)
    }

    private fun answer(error: (AdError) -> Unit, load: () -> Unit) {
        main.post {
            if (recycled) return@post
            if (codeId.isBlank()) error(AdError(40001, "广告位 codeId 为空")) else load()
        }
    }

    /** The splash is only fetched here; AdController.show puts it on screen. */
    fun loadSplashAd(listener: SplashAdExtListener, fetchOnly: Boolean) =
        answer(listener::onAdError) { listener.onAdLoaded(AdController(listener)) }

    /** Shows the interstitial over the request's activity: show, exposure; click on a tap; dismissed by its close control. */
    fun loadInterstitialAd(listener: InterstitialAdListener) = answer(listener::onAdError) {
        val root = (context as? Activity)?.findViewById<ViewGroup>(android.R.id.content)
        if (root == null) listener.onAdError(AdError(40002, "插屏广告需要 Activity")) else {
            lateinit var v: View
            v = AdPlaceholder.view(root.context, listener::onAdClicked) { root.removeView(v); listener.onAdDismissed() }
            root.addView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            listener.onAdShow()
            listener.onAdExposure()
        }
    }

    fun loadFeedListAd(listener: FeedListAdListener) =
        answer(listener::onAdError) { listener.onAdLoaded(MutableList(adRequestCount) { AdView(adSize, listener) }) }

    /** No callback of this request fires after this. */
    fun recycle() {
        recycled = true
        main.removeCallbacksAndMessages(null)
    }
}
