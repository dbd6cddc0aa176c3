/*
 * Wraps a feed-list ad request. loadAd posts the work to the main thread, asks for one full-width
 * ad and sends SDK callbacks to two places. Errors and a successful load go through the inherited
 * reportError and reportLoaded. Exposure, click and dismissal go to whatever listener was set with
 * setListener. The loaded view stays in adView, where FeedAdLoader can read it through getAdView
 * after registering itself as the listener.
 */
package selviria.ad.feedlist

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.android.sdk.lib.common.BaseActivity
import com.zm.clean.x.sdk.client.AdError
import com.zm.clean.x.sdk.client.AdRequest
import com.zm.clean.x.sdk.client.feedlist.AdSize
import com.zm.clean.x.sdk.client.feedlist.AdView
import com.zm.clean.x.sdk.client.feedlist.FeedListAdListener
import selviria.ad.data.AdConfig
import selviria.ad.loader.BaseAdLoader

class FeedListAd : BaseAdLoader() {

    override fun loadAd(contentObj: AdConfig) {
        super.loadAd(contentObj)
        // A null preapply in the config becomes 0.
        preapply = contentObj.preapply ?: 0
        // The request is built and started on the main looper, so loadAd returns before any
        // request exists.
        Handler(Looper.getMainLooper()).post {
            // If BaseActivity.getContext() returns null, the inherited activity is used as the
            // context.
            val builder = AdRequest.Builder(BaseActivity.getContext() ?: activity)
                    .setCodeId(codeId())
                    .setAdRequestCount(1)
                    .setAdSize(AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            val request = builder.build()
            request.loadFeedListAd(object : FeedListAdListener {
                override fun onAdError(error: AdError?) {
                    reportError(error?.errorCode, error?.errorMessage)
                }

                override fun onADExposed(view: AdView?) {
                    listener?.onADExposed(view)
                }

                override fun onVideoStart() {
                }

                override fun onVideoPause() {
                }

                override fun onAdClicked(view: AdView?) {
                    listener?.onAdClicked(view)
                }

                override fun onAdDismissed(view: AdView?) {
                    listener?.onAdDismissed(view)
                }

                override fun onVideoLoad() {
                }

                override fun onAdLoaded(views: MutableList<AdView>?) {
                    // Only the first view is kept, which matches a request count of 1. A null list
                    // or a null first element stores nothing and reports nothing.
                    val view = views?.get(0)
                    if (view != null) {
                        setAdView(view)
                        reportLoaded(this@FeedListAd)
                    }
                }

            })
            prepareRequest(request)
        }
    }

    fun prepareRequest(request: AdRequest?) {

    }

    private var adView: AdView? = null

    /**
     * This stays null until setListener is called, and until then exposure, click and dismissal
     * events are dropped.
     */
    private var listener: FeedListAdListener? = null

    fun setAdView(adView: AdView?) {
        this.adView = adView
    }

    fun setListener(listener: FeedListAdListener) {
        this.listener = listener
    }

    fun getAdView(): AdView? {
        return adView
    }
}
