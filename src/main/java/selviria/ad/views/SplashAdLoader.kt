/*
 * Requests a splash ad in create and shows it through the AdController that the SDK returns.
 * Loading and loadAD can finish in either order. If loadAD comes first, it sets showWhenReady, and
 * onAdLoaded shows into currentContainer. Otherwise loadAD shows the stored controller at once.
 * SDK events feed the inherited listeners, and destroy recycles the request.
 */
package selviria.ad.views

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.android.sdk.lib.common.BaseActivity
import com.zm.clean.x.sdk.client.AdController
import com.zm.clean.x.sdk.client.AdError
import com.zm.clean.x.sdk.client.AdRequest
import com.zm.clean.x.sdk.client.splash.SplashAdExtListener
import selviria.ad.base.BaseAd

class SplashAdLoader : BaseAd() {
    /**
     * This is set by loadAD when no controller has arrived yet.
     */
    private var showWhenReady = false
    private var request: AdRequest? = null

    private var adController: AdController? = null

    override fun create(posId: String, sspName: String, index: Int): ad.AdView {
        super.create(posId, sspName, index)
        cacheable = false
        Handler(Looper.getMainLooper()).post {
            val request = AdRequest.Builder(BaseActivity.getContext())
                    .setCodeId(posId)
                    .setTimeoutMs(5000)
                    .build()
            request.loadSplashAd(object : SplashAdExtListener{
                override fun onAdError(adError: AdError?) {
                    // A null error still produces a fixed fallback code and message before
                    // errorListener fires.
                    errorCode = adError?.errorCode ?: -404
                    errorMessage = adError?.errorMessage ?:"未知错误"
                    errorListener.invoke()
                }

                override fun onAdShow() {
                    showListener.invoke()
                }

                override fun onAdClicked() {
                    clickListener.invoke()
                }

                override fun onAdTick(millisUtilFinished: Long) {
                }

                override fun onAdExposure() {
                }

                override fun onAdSkip() {

                }

                override fun onAdDismissed() {
                    dismissListener.invoke()
                }

                override fun onAdLoaded(controller: AdController?) {
                    loadedListener.invoke()
                    // The controller is kept so that a later loadAD can show it directly.
                    adController = controller
                    if(showWhenReady){
                        controller?.show(currentContainer)
                    }
                }

            }, true)
            this.request = request
        }

        return this
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun loadAD(container: ViewGroup, isPreloadMode: Boolean) {
        super.loadAD(container, isPreloadMode)
        // If a controller is present it is shown now; otherwise the flag defers showing to
        // onAdLoaded.
        adController?.let {
            it.show(container)
        }?: kotlin.run {
            showWhenReady = true
        }
    }

    override fun destroy() {
        super.destroy()
        // The request is recycled whether or not it has loaded.
        request?.recycle()
    }

}
