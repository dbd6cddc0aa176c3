/*
 * Shows one feed ad in a container. The ad is either a cached FeedListAd or one requested in
 * create. The loader is the SDK callback itself and turns each SDK event into the matching
 * inherited listener. loadAD and onAdLoaded can arrive in either order. If loadAD comes first, it
 * sets pendingRender, and onAdLoaded then renders into currentContainer.
 */
package selviria.ad.views

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.android.sdk.lib.common.BaseActivity
import com.zm.clean.x.sdk.client.AdError
import com.zm.clean.x.sdk.client.AdRequest
import com.zm.clean.x.sdk.client.feedlist.AdSize
import com.zm.clean.x.sdk.client.feedlist.AdView
import com.zm.clean.x.sdk.client.feedlist.FeedListAdListener
import selviria.ad.feedlist.FeedListAd
import selviria.ad.base.BaseAd

class FeedAdLoader : BaseAd(), FeedListAdListener {

    override fun onAdLoaded(views: MutableList<AdView>?) {
        val ad = views?.get(0)
        if (ad != null) {
            // The view is stored before loadedListener fires, so a loadAD made from inside that
            // listener finds it.
            feedAdView = ad
            loadedListener.invoke()
            // pendingRender is set only when loadAD ran before any view existed.
            if (pendingRender) {
                val activity = currentContainer?.context as? Activity
                        ?: BaseActivity.getContext()
                if (activity != null) {
                    ad.render(activity)
                    currentContainer?.removeAllViews()
                    (ad.view.parent as? ViewGroup)?.removeView(ad.view)
                    currentContainer?.addView(ad.view)
                }
            }
        }

    }

    override fun onVideoStart() {
    }

    override fun onVideoPause() {
    }

    override fun onADExposed(view: AdView?) {
        showListener.invoke()
    }

    override fun onAdClicked(view: AdView?) {
        clickListener.invoke()
    }

    override fun onAdDismissed(view: AdView?) {
        dismissListener.invoke()
    }

    override fun onVideoLoad() {

    }

    override fun onAdError(error: AdError?) {
        errorCode = error?.errorCode
        errorMessage = error?.errorMessage
        errorListener.invoke()
    }

    private var feedAdView: AdView? = null
    private var feedListAd: FeedListAd? = null
    private var request: AdRequest? = null
    private var pendingRender = false


    override fun create(posId: String, sspName: String, index: Int): ad.AdView {
        mSspName = sspName
        mIndex = index
        mPosId = posId
        cacheable = false
        // With a cached FeedListAd, this loader takes over its callbacks, and the return inside
        // apply exits create early. That skips super.create and any new request.
        feedListAd = cachedLoader as FeedListAd?
        feedListAd?.apply {
            setListener(this@FeedAdLoader)
            this@FeedAdLoader.onCachedReady()
            return this@FeedAdLoader
        }
        super.create(posId, sspName, index)
        // A fresh request is posted to the main looper, so create returns before the SDK is
        // called.
        Handler(Looper.getMainLooper()).post {
            val builder = AdRequest.Builder(BaseActivity.getContext() ?: contextActivity)
                    .setCodeId(posId)
                    .setAdRequestCount(1)
                    .setAdSize(AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val request = builder.build()
            request.loadFeedListAd(this)
            this.request = request
        }
        return this
    }

    override fun destroy() {
        super.destroy()
        feedAdView?.recycle()
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun loadAD(container: ViewGroup, isPreloadMode: Boolean) {
        super.loadAD(container, isPreloadMode)
        val activity = container.context as? Activity ?: BaseActivity.getContext()
        if (activity != null) {
            // The view this loader received is preferred; otherwise the cached FeedListAd's view
            // is used.
            val showAd = feedAdView ?: feedListAd?.getAdView()
            if (showAd != null) {
                showAd.render(activity)
                container.removeAllViews()
                (showAd.view.parent as? ViewGroup)?.removeView(showAd.view)
                container.addView(showAd.view)
            } else {
                // Nothing is shown yet; onAdLoaded renders once the view arrives.
                pendingRender = true
            }
        }

    }
}
