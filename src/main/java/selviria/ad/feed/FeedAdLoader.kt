/*
 * Loads Baidu native feed ads for one ad position and caches them for later display. loadAd runs
 * the base class setup and applies the config, then asks BaiduNativeManager for feed ads. The
 * listener either hands a non-empty batch to addNativeAds and reports success, or records the
 * error, reports the failure and notifies the base loader. addNativeAds warms Glide's disk cache
 * with each ad's images before storing the response in NativeAdTracker under this loader's cache
 * key.
 */
package selviria.ad.feed

import android.util.Log
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import ad.AdViewFactory
import selviria.ad.data.AdConfig
import selviria.ad.loader.BaseAdLoader
import selviria.ad.loader.NativeAdTracker
import ad.repository.AdConfigManager

class FeedAdLoader : BaseAdLoader(){
    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        applyConfig(contentObj)
        val posid = contentObj.posid
        // The preload value may be absent from the config; null counts as 1, otherwise the value
        // is converted with toInt.
        val preCacheSize:Int = if (contentObj.preload == null) {
            1
        } else {
            contentObj.preload!!.toInt()
        }

        BaiduNativeManager(AdViewFactory.app, posid).loadFeedAd(null, object : BaiduNativeManager.FeedAdListener {
            // A failure and a no-ad result are handled the same way, so both paths record the
            // error and report it.
            override fun onNativeFail(errorCode: Int, message: String?) {
                onNoAd(errorCode, message)
            }

            override fun onNativeLoad(ads: MutableList<NativeResponse>?) {
                // A null or empty list counts as a failed load, but unlike onNoAd it sets no error
                // code and reports no failure.
                if (!ads.isNullOrEmpty()) {
                    addNativeAds(ads)
                    setStatusCode(2)
                    setLoading(false)
                    // 预拉取上报
                    AdConfigManager.reportPreApplySuccess(ads.size,contentObj?.preload,contentObj?.posid,contentObj?.adtype)
                    Log.d(LogTag(), "百度自渲染返回广告${ads.size}条 showId：${contentObj?.posid}")
                } else {
                    notifyLoadFailed()
                }
            }

            override fun onNoAd(errorCode: Int, message: String?) {
                setErrorCode(errorCode)
                setErrorMessage(message)
                AdConfigManager.reportPreFail(getErrorCode(), getErrorMessage(), contentObj?.posid,contentObj?.adtype)
                notifyLoadFailed()
            }

            override fun onVideoDownloadSuccess() {}


            override fun onVideoDownloadFailed() {}

            override fun onLpClosed() {}

        })
    }

    // Preloads the images of each ad into the disk cache and registers the ad under this loader's key
    fun addNativeAds(list: List<NativeResponse>) {
        for (response in list) {
            val imageUrl = response.imageUrl
            if (imageUrl != null) {
                Glide.with(AdViewFactory.app).load(imageUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).preload()
            }
            val multiPicUrls = response.multiPicUrls
            if (multiPicUrls != null) {
                for (url in multiPicUrls) {
                    Glide.with(AdViewFactory.app).load(url)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).preload()
                }
            }
            NativeAdTracker.addAd(getCacheKey(), response)
        }
    }
}
