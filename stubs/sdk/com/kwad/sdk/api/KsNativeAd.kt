// Stand-in for the Kuaishou ad SDK's native ad (KsNativeAd, KsImage, KsAppDownloadListener, KsAdVideoPlayConfig).
// A position's material follows its id as the KS console would set it: id % 3 = 0 video, 1 single image,
// 2 three images; an even id is an app-download ad. Images are the placeholder image, the video a placeholder view
// that plays 15 s once attached.
package com.kwad.sdk.api

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.android.sdk.lib.common.AdPlaceholder

class KsNativeAd internal constructor(posId: Long) {
    interface AdInteractionListener {
        fun onAdClicked(view: View, ad: KsNativeAd?)
        fun onAdShow(ad: KsNativeAd?)
        fun handleDownloadDialog(listener: DialogInterface.OnClickListener?): Boolean
    }

    interface VideoPlayListener {
        fun onVideoPlayStart()
        fun onVideoPlayError(what: Int, extra: Int)
        fun onVideoPlayComplete()
    }

    val materialType = (posId % 3).toInt() + 1
    val interactionType = if (posId % 2 == 0L) 2 else 1
    val actionDescription = if (interactionType == 2) "立即下载" else "查看详情"
    val appName = "快手广告"
    val adDescription = "广告 $posId"
    val appIconUrl: String? = AdPlaceholder.IMAGE
    val videoDuration = 15
    val imageList: List<KsImage> = List(if (materialType == 3) 3 else 1) { KsImage(AdPlaceholder.IMAGE) }
    private var download: KsAppDownloadListener? = null
    private var play: VideoPlayListener? = null

    fun setDownloadListener(listener: KsAppDownloadListener?) {
        download = listener
        listener?.onIdle()
    }

    fun setVideoPlayListener(listener: VideoPlayListener?) {
        play = listener
    }

    /** Taps on [clickViews] are clicks (a download ad then downloads); the ad is shown once [container] is attached. */
    fun registerViewForInteraction(container: ViewGroup, clickViews: MutableList<View>, listener: AdInteractionListener) {
        clickViews.forEach { v ->
            v.setOnClickListener {
                listener.onAdClicked(v, this)
                if (interactionType == 2) download?.run { onDownloadStarted(); onProgressUpdate(100); onDownloadFinished() }
            }
        }
        container.post { listener.onAdShow(this) }
    }

    /**
     * config is ignored in this stub, while the Kuaishou SDK applies its sound setting to the
     * video.
     */
    fun getVideoView(context: Context, config: KsAdVideoPlayConfig): View? = if (materialType != 1) null else
        AdPlaceholder.view(context, null, null).apply {
            post { play?.onVideoPlayStart(); postDelayed({ play?.onVideoPlayComplete() }, videoDuration * 1000L) }
        }
}

class KsImage(val imageUrl: String) {
    val isValid get() = imageUrl.isNotEmpty()
}

interface KsAppDownloadListener {
    fun onIdle()
    fun onDownloadStarted()
    fun onProgressUpdate(progress: Int)
    fun onDownloadFinished()
    fun onDownloadFailed()
    fun onInstalled()
}

class KsAdVideoPlayConfig private constructor(val videoSoundEnable: Boolean) {
    class Builder {
        private var sound = true
        fun videoSoundEnable(b: Boolean) = apply { sound = b }
        fun build() = KsAdVideoPlayConfig(sound)
    }
}
