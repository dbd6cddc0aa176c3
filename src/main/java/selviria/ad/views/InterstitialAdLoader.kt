/*
 * Loads and shows an interstitial. create reports the ad as loaded at once, before anything is
 * requested. The real request happens in loadAD, which needs an Activity and routes show, click,
 * dismissal and error callbacks to the inherited listeners. The request is kept so destroy can
 * recycle it.
 */
package selviria.ad.views

import android.app.Activity
import android.view.ViewGroup
import com.android.sdk.lib.common.BaseActivity
import com.zm.clean.x.sdk.client.AdError
import com.zm.clean.x.sdk.client.AdRequest
import com.zm.clean.x.sdk.client.VideoSettings
import com.zm.clean.x.sdk.client.interstitial.InterstitialAdListener
import com.zm.common.util.LogUtils
import selviria.ad.base.BaseAd

class InterstitialAdLoader : BaseAd() {
    private var request: AdRequest? = null

    override fun create(posId: String, sspName: String, index: Int): ad.AdView {
        super.create(posId, sspName, index)
        // loadedListener fires before any network request, so being loaded does not mean an ad is
        // available.
        loadedListener.invoke()
        return this
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun loadAD(container: ViewGroup, isPreloadMode: Boolean) {
        super.loadAD(container, isPreloadMode)
        val activity = container.context as? Activity ?: BaseActivity.getContext()
        // Without an Activity, loadAD logs and returns without calling errorListener.
        if (activity == null) {
            LogUtils.tag("TSInterstitialAd").d("error : no activity attach")
            return
        }
        val settings = VideoSettings.Builder().setAutoPlayMuted(false)
                .setAutoPlayPolicy(1)
                .setVideoPlayPolicy(1)
                .build()
        val request = AdRequest.Builder(activity)
                .setCodeId(codeId())
                .setSupportVideo(true)
                .setVideoSettings(settings)
                .build()
        request.loadInterstitialAd(object : InterstitialAdListener {
            override fun onAdError(adError: AdError) {
                errorCode = adError.errorCode
                errorMessage = adError.errorMessage
                errorListener.invoke()
            }

            // Exposure is not used; showListener is driven by onAdShow.
            override fun onAdExposure() {

            }

            override fun onAdShow() {
                showListener.invoke()
            }

            override fun onAdClicked() {
                clickListener.invoke()

            }

            override fun onAdDismissed() {
                dismissListener.invoke()
            }

        })
        // Kept so destroy can recycle it; a second loadAD recycles the previous request first.
        this.request?.recycle()
        this.request = request
    }

    override fun destroy() {
        super.destroy()
        // This recycles only the request from the latest loadAD.
        request?.recycle()
    }


}
