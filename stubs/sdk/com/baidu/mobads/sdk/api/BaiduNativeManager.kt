// Stand-in for the Baidu mobads SDK's feed API (BaiduNativeManager, NativeResponse, RequestParameters): a feed
// request answers on the main thread with 3 ads, or onNativeFail for an empty place id. A place's material follows
// its id's last character (code % 3), as the Baidu console would set it: 0 big image, 1 three images, 2 text only.
package com.baidu.mobads.sdk.api

import android.content.Context
import android.os.Handler
import com.android.sdk.lib.common.AdPlaceholder

class RequestParameters

class NativeResponse internal constructor(val imageUrl: String?, val multiPicUrls: List<String>?)

class BaiduNativeManager(private val context: Context, private val adPlaceId: String?) {
    interface FeedAdListener {
        fun onNativeFail(code: Int, msg: String?)
        fun onNativeLoad(ads: MutableList<NativeResponse>?)
        fun onNoAd(code: Int, msg: String?)
        fun onVideoDownloadSuccess()
        fun onVideoDownloadFailed()
        fun onLpClosed()
    }

    /**
     * params is ignored here and no network request is made, unlike the Baidu SDK.
     */
    fun loadFeedAd(params: RequestParameters?, listener: FeedAdListener) {
        Handler(context.mainLooper).post {
            val id = adPlaceId
            if (id.isNullOrEmpty()) return@post listener.onNativeFail(1010, "广告位 ID 为空")
            val style = id.last().code % 3
            listener.onNativeLoad(MutableList(3) {
                NativeResponse(if (style == 2) null else AdPlaceholder.IMAGE, if (style == 1) List(3) { AdPlaceholder.IMAGE } else null)
            })
        }
    }
}
