/*
 * Loads Baidu native feed ads for one position like the plain feed loader, but accepts a batch
 * only when every ad has a non-empty imageUrl. On success the ads' images are preloaded into
 * Glide's disk cache, the responses are stored in NativeAdTracker under this loader's cache key,
 * and success is reported. A batch with any image-less ad, or an SDK error, sets an error code and
 * message, reports the failure and notifies the base loader.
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

class ImageCheckedFeedAdLoader : BaseAdLoader(){
    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        applyConfig(contentObj)
        val posid = contentObj.posid
        // A missing preload value counts as 1; otherwise it is converted with toInt.
        val preCacheSize:Int = if (contentObj.preload == null) {
            1
        } else {
            contentObj.preload!!.toInt()
        }
        val baiduNativeManager =  BaiduNativeManager(AdViewFactory.app, posid)
        baiduNativeManager.loadFeedAd(null, object :BaiduNativeManager.FeedAdListener {
            override fun onNativeFail(errorCode: Int, message: String?) {
                onNoAd(errorCode, message)
            }

            override fun onNativeLoad(ads: MutableList<NativeResponse>?) {
                // A null or empty list fails without setting an error code or reporting, unlike
                // the image check below.
                if (ads.isNullOrEmpty()) {
                    notifyLoadFailed()
                } else {
                    var hasImg = true//是否是图片样式
                    // One ad without an image rejects the whole batch: for three ads where only
                    // the second has an empty imageUrl, hasImg ends false and none of the three is
                    // cached.
                    for(item in ads){
                        if (item.imageUrl.isNullOrEmpty()){
                            hasImg = false
                        }
                    }
                    if(hasImg) {
                        addNativeAds(ads)
                        setStatusCode(2)
                        setLoading(false)
                        // 预拉取上报
                        AdConfigManager.reportPreApplySuccess(
                            ads.size,
                            contentObj?.preload,
                            contentObj?.posid,
                            contentObj?.adtype
                        )
                        Log.d(LogTag(), "百度自渲染插屏返回广告${ads.size}条 showId：${contentObj?.posid}")
                    }else{
                        // The error code and message are set here, because for this case the SDK
                        // supplied none before the failure is reported.
                        setErrorCode(-404)
                        setErrorMessage("广告格式不正确 , 请勿申请无图或者多图的样式")
                        AdConfigManager.reportPreFail(getErrorCode(), getErrorMessage(), contentObj?.posid,contentObj?.adtype)
                        notifyLoadFailed()
                    }

                }
            }

            // onNativeFail forwards here, so both SDK failure callbacks share this reporting path.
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
