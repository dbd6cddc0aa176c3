/*
 * Loads one native ad from the com.kwad SDK and renders it into a host container, either by
 * adopting a preloaded KsNativeAd from NativeAdTracker or by requesting one through the SDK load
 * manager. The ad and the container can arrive in either order: loadAD renders at once if the ad
 * is already held, otherwise it stores the container and sets renderPending so the load callback
 * renders later. Rendering either inflates a default layout into an empty container or binds into
 * the host's own views, which are found by resource name through ResUtils and marked clickable
 * through view tags. bindAdViews fills text, icon and media, registers the clickable views with
 * the SDK, and reports the first exposure and each click.
 */
package selviria.ad.nativead

import ad.AdView
import ad.ac.core.monitor.ADMA
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.kwad.sdk.api.KsAdVideoPlayConfig
import com.kwad.sdk.api.KsAppDownloadListener
import com.kwad.sdk.api.KsLoadManager
import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsScene
import ad.AdViewFactory
import selviria.ad.base.BaseAdView
import selviria.ad.loader.NativeAdTracker
import selviria.ad.report.AdViewReporter
import ad.repository.AdConfigManager
import selviria.ad.resource.ResUtils
import selviria.ad.util.ImageLoader
import selviria.ad.util.VideoCountdown

class NativeAdLoader : BaseAdView() {
    /**
     * Null until a preload is adopted or onNativeAdLoad stores the first ad of the list; loadAD
     * renders only when this is non-null.
     */
    var nativeAd: KsNativeAd? = null
    /**
     * Set only in loadAD when no ad is held yet, from its isPrepared argument; onNativeAdLoad
     * checks it to decide whether to render into the stored adContainer.
     */
    var renderPending = false
    /**
     * Guards onAdShow so the ad info, show callback and show report run once per loader, even if
     * the SDK reports the show again.
     */
    var exposed = false
    /**
     * Drives the countdown text on video ads; it is started on play start, and stopped on
     * completion and in destroy.
     */
    val videoPlayer = VideoCountdown()

    /**
     * Returns true only when the config marks this ssp and position as preloaded and the tracker
     * holds a KsNativeAd under preloadKey. When the config says preloaded but no usable object is
     * found, the preload is cleared and the caller falls back to a network load.
     */
    fun tryUsePreloadedAd(): Boolean {
        if (AdConfigManager.checkIsPreload(sspName, posId)) {
            val preObj = NativeAdTracker.getPreloadedAd(preloadKey)
            if (preObj != null && preObj is KsNativeAd) {
                nativeAd = preObj
                setAdStatus(2)
                setPreloaded(true)
                setLoading(false)
                return true
            } else {
                clearPreload()
            }
        }
        return false
    }

    /**
     * The setters run first because tryUsePreloadedAd reads sspName and posId. On the cache path
     * the method returns without calling super.create and without any SDK request.
     */
    override fun create(posId: String, sspName: String, styleType: Int): AdView {
        setSspName(sspName)
        setStyleType(styleType)
        setPosId(posId)
        setFromCache(false)
        
        if (tryUsePreloadedAd()) {
            onCacheApplied()
            AdConfigManager.reportApplyCache(sspName, styleType, requestId, loadTime)
            return this
        }
        
        super.create(posId, sspName, styleType)
        // posId must be numeric, since toLong throws NumberFormatException otherwise; the scene
        // asks for one ad sized adWidth by adHeight.
        val scene = KsScene.Builder(posId.toLong())
            .build()
        scene.adNum = 1
        scene.width = adWidth
        scene.height = adHeight
        // If the load manager is null, nothing is requested and neither the success nor the
        // failure callback fires.
        val loadManager = KsSdkManager.instance.getLoadManager()
        loadManager?.loadNativeAd(scene, object : KsLoadManager.NativeAdListener {
            override fun onError(code: Int, msg: String) {
                setErrorCode(code)
                setErrorMessage(msg)
                loadFailedCallback.invoke()
            }

            // Only list[0] is used; a null or empty list is treated as a failure with error code
            // -404.
            override fun onNativeAdLoad(list: MutableList<KsNativeAd>?) {
                if (list != null && list.isNotEmpty()) {
                    setLoading(false)
                    val ad = list[0]
                    nativeAd = ad
                    loadSuccessCallback.invoke()
                    // Rendering happens here only when loadAD arrived earlier with isPrepared
                    // true; otherwise the ad waits for a later loadAD call.
                    if (renderPending) {
                        adContainer?.let { renderAd(ad, it) }
                        fadeInView(adContainer)
                    }
                } else {
                    setErrorCode(-404)
                    setErrorMessage("广告数据为空")
                    loadFailedCallback.invoke()
                }
            }
        })
        return this
    }

    /**
     * Fades from half to full opacity over 300 ms; a null view makes this a no-op.
     */
    fun fadeInView(view: View?) {
        val animationSet = AnimationSet(true)
        val alpha = AlphaAnimation(0.5f, 1f)
        alpha.duration = 300
        animationSet.addAnimation(alpha)
        view?.startAnimation(animationSet)
    }

    /**
     * Stops only the video countdown; the ad and the container are left as they are.
     */
    override fun destroy() {
        videoPlayer.stop()
    }

    /**
     * Depth-first walk: a tagged ViewGroup is added and is still descended, so tagged views nested
     * inside it are added too. Only a tag equal to Boolean true counts.
     */
    fun collectClickableViews(parent: ViewGroup, clickViews: MutableList<View>) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child is ViewGroup) {
                if (child.getTag(ResUtils.getId(parent.context, "ad_self_render_click")) == true) {
                    clickViews.add(child)
                }
                collectClickableViews(child, clickViews)
            } else if (child.getTag(ResUtils.getId(parent.context, "ad_self_render_click")) == true) {
                clickViews.add(child)
            }
        }
    }

    /**
     * Maps the download lifecycle onto the button text; a progress of 45 shows as "45/100", and a
     * failure leaves the current text unchanged.
     */
    fun bindDownloadListener(btnAction: TextView) {
        val downloadListener = object : KsAppDownloadListener {
            override fun onIdle() {
                btnAction.text = nativeAd?.actionDescription
            }

            override fun onDownloadStarted() {
                btnAction.text = "开始下载"
            }

            override fun onProgressUpdate(progress: Int) {
                btnAction.text = String.format("%s/100", progress)
            }

            override fun onDownloadFinished() {
                btnAction.text = "立即安装"
            }

            override fun onDownloadFailed() {}
            override fun onInstalled() {
                btnAction.text = "立即打开"
            }
        }
        nativeAd?.setDownloadListener(downloadListener)
    }

    /**
     * An empty container gets the default layout; otherwise the host's layout is used, and the
     * view ids listed in the container's click-views tag are first tagged as click targets.
     */
    fun renderAd(ad: KsNativeAd, parent: ViewGroup) {
        if (parent.childCount == 0) {
            renderDefaultLayout(ad, parent)
        } else {
            (parent.getTag(ResUtils.getId(parent.context, "ad_self_render_click_views")) as? List<*>)?.forEach {
                if (it is Int) {
                    parent.findViewById<View>(it)?.setTag(ResUtils.getId(parent.context, "ad_self_render_click"), true)
                }
            }
            bindAdViews(ad, parent)
        }
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    override fun loadAD(container: ViewGroup, isPrepared: Boolean) {
        super.loadAD(container, isPrepared)
        nativeAd?.let {
            renderAd(it, container)
        } ?: run {
            setAdContainer(container)
            renderPending = isPrepared
        }
    }

    fun renderDefaultLayout(ad: KsNativeAd, parent: ViewGroup) {
        // The layout is inflated with attachToRoot false and added to the container only after
        // binding. The !! calls throw NullPointerException if the layout lacks any of these three
        // ids.
        parent.removeAllViews()
        val rootView = LayoutInflater.from(parent.context).inflate(ResUtils.getLayoutId(parent.context, "ad_default_self_render"), parent, false)
        val realParentView = rootView.findViewById<ViewGroup>(ResUtils.getId(parent.context, "ad_self_render_parent"))!!
        val btnOk = rootView.findViewById<TextView>(ResUtils.getId(parent.context, "ad_self_ok"))!!
        val btnNo = rootView.findViewById<TextView>(ResUtils.getId(parent.context, "ad_self_no"))!!
        // Tagging btnOk makes collectClickableViews pass it to the SDK as a click target, while
        // btnNo closes the ad locally.
        btnOk.setTag(ResUtils.getId(parent.context, "ad_self_render_click"), true)
        btnNo.setOnClickListener {
            parent.removeAllViews()
            adCloseCallback.invoke()
        }
        (parent.getTag(ResUtils.getId(parent.context, "ad_self_render_click_views")) as? List<*>)?.forEach {
            if (it is Int) {
                parent.findViewById<View>(it)?.setTag(ResUtils.getId(parent.context, "ad_self_render_click"), true)
            }
        }
        bindAdViews(ad, realParentView)
        parent.addView(rootView)
    }

    fun bindAdViews(ad: KsNativeAd, parent: ViewGroup) {
        // A parent tagged as the self-render parent is replaced by this view in the hierarchy
        if ((parent.parent as View).getTag(ResUtils.getId(parent.context, "ad_self_render_parent")) == 1) {
            // The view takes the tagged view's id and layout params, then is inserted at that
            // view's index in its own parent, which drops the tagged view. The tag must equal the
            // Int 1.
            val grandParent = parent.parent as? ViewGroup
            grandParent?.let {
                val layoutParams = it.layoutParams
                parent.id = it.id
                it.removeView(parent)
                val greatGrandParent = it.parent as? ViewGroup
                greatGrandParent?.let { p ->
                    val index = p.indexOfChild(it)
                    p.removeView(it)
                    p.addView(parent, index, layoutParams)
                }
            }
        }
        val materialType = ad.materialType
        // Collects every view passed to registerViewForInteraction; the fixed slots are added
        // first, then any tagged views found by collectClickableViews.
        val clickViews = mutableListOf<View>()
        val iconView = parent.findViewById<ImageView>(ResUtils.getId(parent.context, "ad_self_render_icon"))
        iconView?.let {
            it.visibility = View.VISIBLE
            clickViews.add(it)
        }
        val titleView = parent.findViewById<TextView>(ResUtils.getId(parent.context, "ad_self_render_title"))
        titleView?.let {
            it.visibility = View.VISIBLE
            clickViews.add(it)
        }
        val descView = parent.findViewById<TextView>(ResUtils.getId(parent.context, "ad_self_render_desc"))
        descView?.let {
            it.visibility = View.VISIBLE
            clickViews.add(it)
        }
        val mediaView = parent.findViewById<FrameLayout>(ResUtils.getId(parent.context, "ad_self_render_media"))
        mediaView?.let {
            it.visibility = View.VISIBLE
            clickViews.add(it)
        }
        val tvVideo = parent.findViewById<TextView>(ResUtils.getId(parent.context, "ad_self_render_media_count"))
        tvVideo?.visibility = View.VISIBLE
        val btnAction = parent.findViewById<TextView>(ResUtils.getId(parent.context, "ad_self_render_button"))
        btnAction?.let {
            it.visibility = View.VISIBLE
            clickViews.add(it)
        }
        val closeView = parent.findViewById<TextView>(ResUtils.getId(parent.context, "ad_self_render_close"))
        closeView?.visibility = View.VISIBLE
        // The close view is either an SDK click target, when tagged, or a local close handler,
        // never both.
        if (closeView?.getTag(ResUtils.getId(parent.context, "ad_self_render_click")) == true) {
            clickViews.add(closeView)
        } else {
            closeView?.setOnClickListener {
                adCloseCallback.invoke()
                parent.removeAllViews()
            }
        }
        val interactionType = ad.interactionType
        btnAction?.text = ad.actionDescription
        descView?.text = ad.adDescription
        // INVISIBLE keeps the icon's space in the layout when the URL is null or empty.
        if (TextUtils.isEmpty(nativeAd?.appIconUrl)) {
            iconView?.visibility = View.INVISIBLE
        } else {
            iconView?.let {
                it.visibility = View.VISIBLE
                Glide.with(AdViewFactory.app).load(nativeAd?.appIconUrl).into(it)
            }
        }
        val logo = parent.findViewById<ImageView>(ResUtils.getId(parent.context, "ad_self_render_logo"))
        logo?.setImageResource(ResUtils.getDrawableId(parent.context, "ksad_ad_label_gray2"))
        logo?.setBackgroundColor(Color.WHITE)
        // When interactionType is 2, the title is hidden and the button follows download progress;
        // for any other value the app name is shown as the title.
        if (interactionType == 2) {
            titleView?.visibility = View.INVISIBLE
            btnAction?.let { bindDownloadListener(it) }
        } else {
            titleView?.visibility = View.VISIBLE
            titleView?.text = ad.appName
        }
        // Clearing the media view keeps repeated binds from stacking old video views.
        mediaView?.removeAllViews()
        val image1 = parent.findViewById<ImageView>(ResUtils.getId(parent.context, "ad_self_render_image1"))
        image1?.let { clickViews.add(it) }
        collectClickableViews(parent, clickViews)
        nativeAd?.registerViewForInteraction(parent, clickViews, object : KsNativeAd.AdInteractionListener {
            // A click with a null ad is ignored, so no callback or report fires.
            override fun onAdClicked(view: View, nativeAd: KsNativeAd?) {
                if (nativeAd != null) {
                    adClickCallback.invoke()
                    AdViewReporter.instance.reportClick(parent)
                }
            }

            override fun onAdShow(nativeAd: KsNativeAd?) {
                if (nativeAd != null && !exposed) {
                    setAdInfo(ADMA.buildAdInfo(nativeAd, ADMA.TYPE5))
                    exposed = true
                    adShowCallback.invoke()
                    AdViewReporter.instance.reportShow(parent)
                }
            }

            override fun handleDownloadDialog(onClickListener: DialogInterface.OnClickListener?): Boolean {
                return false
            }
        })
        // Material types: 1 video, 2 single image, 3 image group
        when (materialType) {
            1 -> {
                // Video plays muted, and it is detached from any previous parent before it is
                // added, since a view can have only one parent.
                val videoView = nativeAd?.getVideoView(parent.context, KsAdVideoPlayConfig.Builder().videoSoundEnable(false).build())
                if (videoView != null) {
                    (videoView.parent as? ViewGroup)?.removeAllViews()
                }
                if (videoView != null) {
                    mediaView?.addView(videoView)
                }
                videoPlayer.bindCountView(tvVideo)
                // The duration is multiplied by 1000 before the countdown gets it, so 15 becomes
                // 15000.
                videoPlayer.setDuration(ad.videoDuration * 1000)
                // While the video plays, the countdown shows and the close view is hidden; an
                // error or completion swaps them back.
                ad.setVideoPlayListener(object : KsNativeAd.VideoPlayListener {
                    override fun onVideoPlayStart() {
                        videoPlayer.start()
                        tvVideo?.visibility = View.VISIBLE
                        closeView?.visibility = View.GONE
                    }

                    override fun onVideoPlayError(what: Int, extra: Int) {
                        tvVideo?.visibility = View.GONE
                        closeView?.visibility = View.VISIBLE
                    }

                    override fun onVideoPlayComplete() {
                        videoPlayer.stop()
                        tvVideo?.visibility = View.GONE
                        closeView?.visibility = View.VISIBLE
                    }
                })
            }
            2 -> {
                // image1 stays hidden unless the first image exists and is valid; the media and
                // countdown views are hidden for this type.
                image1?.visibility = View.GONE
                val imageList = ad.imageList
                if (!imageList.isNullOrEmpty()) {
                    val image = nativeAd?.imageList?.get(0)
                    image?.takeIf { it.isValid }?.let {
                        image1?.visibility = View.VISIBLE
                        image1?.let { view -> ImageLoader.load(view, it.imageUrl) }
                    }
                }
                mediaView?.visibility = View.GONE
                tvVideo?.visibility = View.GONE
            }
            3 -> {
                val imageList = nativeAd?.imageList
                // Valid images at indices 0 to 2 go to image1 to image3. A null or invalid entry
                // leaves its slot untouched, and entries past index 2 are ignored.
                imageList?.forEachIndexed { index, ksImage ->
                    if (ksImage == null || !ksImage.isValid) return@forEachIndexed
                    when (index) {
                        0 -> {
                            val image = parent.findViewById<ImageView>(ResUtils.getId(parent.context, "ad_self_render_image1"))
                            image?.let {
                                it.visibility = View.VISIBLE
                                Glide.with(parent.context).load(ksImage.imageUrl).into(it)
                            }
                        }
                        1 -> {
                            val image = parent.findViewById<ImageView>(ResUtils.getId(parent.context, "ad_self_render_image2"))
                            image?.let {
                                it.visibility = View.VISIBLE
                                Glide.with(parent.context).load(ksImage.imageUrl).into(it)
                            }
                        }
                        2 -> {
                            val image = parent.findViewById<ImageView>(ResUtils.getId(parent.context, "ad_self_render_image3"))
                            image?.let {
                                it.visibility = View.VISIBLE
                                Glide.with(parent.context).load(ksImage.imageUrl).into(it)
                            }
                        }
                    }
                }
            }
        }
    }
}
