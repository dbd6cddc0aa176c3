// Stand-in for the aggregation ad SDK's VideoSettings: how a video ad plays.
package com.zm.clean.x.sdk.client

class VideoSettings private constructor(val isAutoPlayMuted: Boolean, val autoPlayPolicy: Int, val videoPlayPolicy: Int) {
    /** Not settable by the app: the SDK renders the container, with no cap on video length. */
    val containerRender = 1
    val maxVideoDuration = 0

    class Builder {
        private var muted = true
        private var autoPlay = 0
        private var play = 0
        fun setAutoPlayMuted(b: Boolean) = apply { muted = b }
        fun setAutoPlayPolicy(p: Int) = apply { autoPlay = p }
        fun setVideoPlayPolicy(p: Int) = apply { play = p }
        fun build() = VideoSettings(muted, autoPlay, play)
    }
}
