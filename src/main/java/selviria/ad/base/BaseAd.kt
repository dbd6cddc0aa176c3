package selviria.ad.base

import ad.AdView
import ad.AdViewFactory
import android.content.Context
import android.view.ViewGroup
import com.zm.common.util.LogUtils
import selviria.ad.loader.BaseAdLoader
import selviria.ad.loader.NativeAdTracker

/** Base of the aggregation-SDK ads: position, container, error and the listeners the loader fires. */
open class BaseAd : AdView() {
    var mPosId = ""
    var mSspName = ""
    var mIndex = 0
    var cacheable = true
    var currentContainer: ViewGroup? = null
    var errorCode: Int? = null
    var errorMessage: String? = null
    var loadedListener: () -> Unit = {}
    /**
     * The show and dismiss defaults call shown() and closed(); a replacement must call them itself
     * if they are still needed.
     */
    var showListener: () -> Unit = { shown() }
    var clickListener: () -> Unit = {}
    var dismissListener: () -> Unit = { closed() }
    var errorListener: () -> Unit = { LogUtils.debug("BaseAd", "$mPosId: $errorCode $errorMessage") }

    /** The preloader that holds this position's ad, taken from the preload cache; null when none. */
    val cachedLoader: BaseAdLoader? get() = NativeAdTracker.getPreloadedAd(NativeAdTracker.key(mSspName, mPosId), BaseAdLoader::class.java)
    val contextActivity: Context get() = AdViewFactory.app

    /**
     * A cached ad reports through the same listener as a fresh load.
     */
    fun onCachedReady() = loadedListener()

    fun codeId() = mPosId

    /**
     * The third argument is stored as the index; returns this for chaining.
     */
    override fun create(posId: String, sspName: String, index: Int): AdView {
        mPosId = posId
        mSspName = sspName
        mIndex = index
        return this
    }

    /**
     * Only keeps the container; subclasses do the actual loading.
     */
    override fun loadAD(container: ViewGroup, isPreloadMode: Boolean) {
        currentContainer = container
    }

    /**
     * Drops the container so this ad no longer references the view.
     */
    override fun destroy() {
        currentContainer = null
    }
}
