/*
 * Wraps one unified native ad from the `com.qq.e` SDK as this SDK's NativeAdData, forwarding its
 * text and image getters to the SDK object and its load, click, exposure, error and status events
 * to the client listeners. Video ads are preloaded through VideoPreloader, which reports back via
 * this object's AdLoadListener methods, and the loaded flag and the weakly held client listener
 * connect the two. `bindView` puts the client view inside a NativeAdContainer inside an
 * AdViewLayout, binds the SDK data to that container and tags the layout with the ad key. A
 * GdtNativeAdStrategy is then built from the resulting views, once at bind time and again after
 * each exposure. `recycle` destroys the SDK data and drops the strategy, response and view
 * references.
 */
package com.zm.clean.x.sdk.view.gdtnative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.zm.clean.x.sdk.client.AdClientContext;
import com.zm.clean.x.sdk.client.AdDownloadConfirmListener;
import com.zm.clean.x.sdk.client.AdError;
import com.zm.clean.x.sdk.client.AdExtras;
import com.zm.clean.x.sdk.client.AdLoadListener;
import com.zm.clean.x.sdk.client.NativeAdData;
import com.zm.clean.x.sdk.client.NativeAdListener;
import com.zm.clean.x.sdk.client.NativeAdListenerExt;
import com.zm.clean.x.sdk.client.data.AdDataListener;
import com.zm.clean.x.sdk.client.data.BindParameters;
import com.zm.clean.x.sdk.core.ad.model.AdResponse;
import com.zm.clean.x.sdk.core.event.model.AdDataHolder;
import com.zm.clean.x.sdk.common.log.AdLog;
import com.zm.clean.x.sdk.view.platform.base.AdController2;
import com.zm.clean.x.sdk.view.platform.base.AdExtrasHolder;
import com.zm.clean.x.sdk.view.platform.gdt.NotInstallUtils;
import com.zm.clean.x.sdk.view.strategy.AdStrategyHandler;
import com.zm.clean.x.sdk.view.strategy.AdViewLayout;
import com.zm.clean.x.sdk.view.strategy.StrategyBase;
import com.zm.clean.x.sdk.view.strategy.util.StrategyUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

public class GdtNativeAd extends NativeAdBase implements AdLoadListener, NativeAdData {

    /**
     * Tag placed on the NativeAdContainer, so that a later bind on an AdViewLayout can find the
     * container with `findViewWithTag` instead of building a new one.
     */
    private static String CONTAINER_TAG = "GDT_CONTAINER_TAG";
    public View adView;
    private AdViewLayout adViewLayout;
    public WeakReference<Activity> activityRef;
    public StrategyBase strategy;
    public View overlayView;
    /**
     * Source of every content getter; methods such as `getTitle` and `resume` use it without a
     * null check.
     */
    public NativeUnifiedADData adData;
    public AdResponse adResponse;
    public final AdController2 adController;

    public GdtNativeAd(NativeUnifiedADData data, AdResponse adResponse) {
        super(data, adResponse);
        adData = data;
        this.adResponse = adResponse;
        // Created before `initDownloadConfirm`, and shared by the key, extras, data-source and
        // event-handling methods below.
        adController = new AdController2(adResponse, this, 100);
        initDownloadConfirm();
    }

    private void initDownloadConfirm() {
        AdLog.d("GDTNAD", "SDC");
        // The request's confirm listener is pushed to the SDK data only when the data, the
        // response and its client request are all present; otherwise nothing is set.
        if (adData != null && adResponse != null && adResponse.getClientRequest() != null) {
            AdDownloadConfirmListener confirmListener = adResponse.getClientRequest().getAdDownloadConfirmListener();
            NotInstallUtils.setDownloadConfirmListener(adData, confirmListener);
        }
    }

    @Override
    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        // Returns null before `attach` and after `recycle`, and also once the activity has been
        // garbage-collected.
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    public Object bindAdData(BindParameters bindParameters, final AdDataListener listener) {
        return bindViewWithParameters(bindParameters, listener);
    }

    @Override
    public View bindView(View clientView, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logoLp, List<View> clickableViews, NativeAdListener adListener) {
        return bindView(clientView, lp, logoLp, clickableViews, null, adListener);
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public String getAdKey() {
        return adController.getKey();
    }

    public AdLoadListener getLoadListener() {
        // Falls back to `AdLoadListener.EMPTY` when no listener was stored or it has been
        // collected, so the load callbacks can call it without null checks.
        if (listenerRef == null) {
            return AdLoadListener.EMPTY;
        }
        AdLoadListener listener = listenerRef.get();
        return listener == null ? AdLoadListener.EMPTY : listener;
    }

    @Override
    public AdExtras getAdExtras() {
        AdExtrasHolder extrasHolder = adController.getExtrasSource().buildExtras();
        if (adData != null) {
            // Adds the SDK's app info URL to the controller-built extras under the key
            // "ext_APP_INFOURL".
            extrasHolder.put("ext_APP_INFOURL", NotInstallUtils.getAppInfoUrl(adData));
        }
        return extrasHolder;
    }

    @Override
    public int getAdPatternType() {
        return adData.getAdPatternType();
    }

    @Override
    public int getDataSource() {
        return adController.getDataSource();
    }

    @Override
    public String getDesc() {
        return adData.getDesc();
    }

    @Override
    public String getIconUrl() {
        return adData.getIconUrl();
    }

    @Override
    public List<String> getImageList() {
        return adData.getImgList();
    }

    @Override
    public String getImageUrl() {
        return adData.getImgUrl();
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public boolean isAppAd() {
        return adData.isAppAd();
    }

    /**
     * Set only by `onLoadCompleted`, so a video ad stays unloaded and `load` preloads it again
     * until caching succeeds.
     */
    public volatile boolean loaded = false;

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Held weakly so this ad does not keep the caller's listener alive, which is why
     * `getLoadListener` must handle a cleared reference.
     */
    public volatile WeakReference<AdLoadListener> listenerRef;

    @Override
    public boolean load(AdLoadListener adLoadListener) {
        AdLog.d("GDTNAD", "load enter , isLoaded = " + isLoaded() + " , title = " + getTitle());
        // A null listener is rejected with false before any preload starts.
        if (adLoadListener == null) {
            return false;
        }
        // Only an unloaded video ad starts a preload, and true means completion will arrive later
        // through `onLoadCompleted` or `onLoadError`. Every other ad completes at once and returns
        // false.
        if (isVideoAd() && !isLoaded()) {
            // `EMPTY` is not stored, so a later callback simply resolves to `EMPTY` again through
            // `getLoadListener`.
            if (adLoadListener != AdLoadListener.EMPTY) {
                listenerRef = new WeakReference<AdLoadListener>(adLoadListener);
            }
            VideoPreloader.preload(adData, this);
            AdLog.d("GDTNAD", "preloadVideo after = " + isLoaded());
            return true;
        }
        adLoadListener.onLoadCompleted();
        return false;
    }

    @Override
    public void onLoadCompleted() {
        AdLoadListener adLoadListener = getLoadListener();
        AdLog.d("GDTNAD", "onVideoCached enter , title = " + getTitle() + " , adLoadListener = " + adLoadListener);
        // The flag is set before the listener runs, so `isLoaded` already reads true inside the
        // client's callback.
        loaded = true;
        adLoadListener.onLoadCompleted();
    }

    @Override
    public void onLoadError(AdError adError) {
        AdLoadListener adLoadListener = getLoadListener();
        AdLog.d("GDTNAD", "onVideoCacheFailed enter , title = " + getTitle() + " , adError = " + adError);
        adLoadListener.onLoadError(adError);
    }

    @Override
    public void pauseAppDownload() {
        try {
            if (adData != null) {
                // The method is looked up by name at run time, and `getMethod` throws
                // `NoSuchMethodException` when the SDK class lacks it. That exception, like any
                // failure from `invoke`, is caught and only logged.
                Method method = adData.getClass().getMethod("pauseAppDownload");
                if (method != null) {
                    method.invoke(adData);
                }
            }
        } catch (Exception e) {
            AdLog.log("GDTNAD", "P err %s", new Object[]{e});
        }
    }

    @Override
    public boolean recycle() {
        // The base class is recycled first, then the SDK data is destroyed and the strategy
        // recycled. Afterwards `applyStrategy` stops at its `isRecycled` check.
        super.recycle();
        if (adData != null) {
            adData.destroy();
        }
        if (strategy != null) {
            strategy.recycle();
            strategy = null;
        }
        if (adResponse != null) {
            adResponse = null;
        }
        if (overlayView != null) {
            overlayView = null;
        }
        if (activityRef != null) {
            activityRef = null;
        }
        adView = null;
        // Always returns false, unlike GdtNativeAdStrategy.recycle().
        return false;
    }

    @Override
    public void resume() {
        adData.resume();
    }

    @Override
    public void resumeAppDownload() {
        try {
            if (adData != null) {
                // Same reflective call as `pauseAppDownload`, for resuming; a missing method or a
                // failed call is logged under "R err".
                Method method = adData.getClass().getMethod("resumeAppDownload");
                if (method != null) {
                    method.invoke(adData);
                }
            }
        } catch (Exception e) {
            AdLog.log("GDTNAD", "R err %s", new Object[]{e});
        }
    }

    @Override
    public void setAdDownloadConfirmListener(AdDownloadConfirmListener confirmListener) {
        // A null listener is ignored, so it never clears the one set by `initDownloadConfirm`.
        if (confirmListener != null) {
            NotInstallUtils.setDownloadConfirmListener(adData, confirmListener);
        }
    }

    public View bindViewWithParameters(BindParameters bindParameters, final AdDataListener listener) {
        // Adapts the AdDataListener to a NativeAdListener that forwards only click, exposure and
        // error. The close view from the parameters becomes the overlay view.
        return bindView(bindParameters.getView(), bindParameters.getAdViewLayoutParams(), bindParameters.getAdlogoLayoutParams(), bindParameters.getClickableViews(), bindParameters.getCloseView(), new NativeAdListener() {
            @Override
            public void onADClicked() {
                listener.onADClicked();
            }

            @Override
            public void onADExposed() {
                listener.onADExposed();
            }

            @Override
            public void onAdError(AdError adError) {
                listener.onAdError(adError);
            }
        });
    }

    @Override
    public View bindView(View clientView, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logoLp, List<View> clickableViews, View closeView, Object bindParameters, NativeAdListener adListener) {
        return bindView(clientView, lp, logoLp, clickableViews, closeView, adListener);
    }

    public void bindAdToContainer(FrameLayout.LayoutParams lp, List<View> clickableViews, NativeAdListener adListener, Context context, NativeAdContainer container) {
        // Binds straight into a caller-supplied container, without the view rearranging or
        // strategy setup that `bindView` performs.
        bindAdToView(lp, clickableViews, adListener, context, container, null);
    }

    @Override
    public View bindView(View clientView, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logoLp, List<View> clickableViews, View closeView, NativeAdListener adListener) {
        NativeAdContainer container = null;
        // The layout params are used only when the new AdViewLayout is inserted into the client
        // view's original parent.
        if (lp == null) {
            // The default is full width and content height.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        overlayView = closeView;
        View targetView = clientView;
        // Read before any views are moved, so the original parent and position survive the
        // reparenting below.
        ViewGroup parent = (ViewGroup) clientView.getParent();
        if (clientView instanceof AdViewLayout) {
            AdLog.d("GDTNAD", "gdt bindView clientView is AdViewLayout");
            AdViewLayout avl = (AdViewLayout) clientView;
            // An AdViewLayout from an earlier bind is reused as it stands, together with the
            // container it was tagged with.
            container = (NativeAdContainer) avl.findViewWithTag(CONTAINER_TAG);
            adViewLayout = avl;
        } else {
        	AdLog.d("GDTNAD", "gdt bindView clientView is not AdViewLayout");
            // An existing NativeAdContainer around the client view is reused as the container
            if (parent != null && parent instanceof NativeAdContainer) {
                targetView = parent;
                parent = (ViewGroup) parent.getParent();
            }
            boolean isAvl = (parent!= null && (parent instanceof AdViewLayout));
            // The index is taken before the target is removed, so the AdViewLayout later takes the
            // same slot. For example, a view at index 2 of a LinearLayout is replaced by the
            // AdViewLayout at index 2.
            int index = parent != null ? parent.indexOfChild(targetView) : -1;
            if (parent != null) {
            	AdLog.d("GDTNAD", "gdt bindView clientView has parent");
            }
            if (isAvl) {
            	AdLog.d("GDTNAD", "gdt bindView clientView parent is AdViewLayout");
                adViewLayout = ((AdViewLayout) parent);
            } else {
                adViewLayout = new AdViewLayout(clientView.getContext());
            }
            if (targetView instanceof NativeAdContainer) {
                AdLog.d("GDTNAD", "gdt bindView clientView is NativeAdContainer parentIsAdViewLayout = " + isAvl);
                // When the parent is already an AdViewLayout, the container stays where it is and
                // is only tagged.
                if (!isAvl) {
                    if (parent != null) {
                        parent.removeView(targetView);
                    }
                    adViewLayout.addView(targetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                targetView.setTag(CONTAINER_TAG);
                container = (NativeAdContainer) targetView;
            } else {
            	AdLog.d("GDTNAD", "gdt bindView clientView is not NativeAdContainer");
                if (parent != null) {
                    parent.removeView(targetView);
                }
                // A plain view is wrapped, giving `AdViewLayout > NativeAdContainer > clientView`.
                // The container fills the width and wraps its content.
                container = new NativeAdContainer(clientView.getContext());
                container.setTag(CONTAINER_TAG);
                adViewLayout.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.addView(targetView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            }
            // A detached client view gets no parent insertion, and the caller must add the
            // returned AdViewLayout itself.
            if (parent != null) {
                if (!isAvl) {
                    parent.addView(adViewLayout, index, lp);
                }
            }
        }
        // Hidden debug info view
        TextView textView = container.findViewById(com.analytics.R.id.jhsdk_feedlist_debug_infos);
        // The debug text view is created only once per container, so rebinding the same container
        // does not add duplicates.
        if (textView == null) {
            textView = new TextView(clientView.getContext());
            textView.setId(com.analytics.R.id.jhsdk_feedlist_debug_infos);
            textView.setVisibility(View.GONE);
            textView.setBackgroundColor(Color.rgb(0, 0, 0));
            textView.setGravity(Gravity.LEFT);
            textView.setText("无");
            textView.setTextColor(Color.parseColor("#00BAF9"));
            container.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        AdLog.d("GDTNAD", "exposedTime = " + adController.getExposedTime() + " , title = " + getTitle());
        adViewLayout.setCanClick(false);
        // The ad key stored as a tag on the layout lets `isTagMatched` later tell whether another
        // ad has since bound this view.
        adView = adViewLayout;
        adView.setTag(com.analytics.R.id.tag_jh_native_adview, getAdKey());
        bindAdToView(logoLp, clickableViews, adListener, clientView.getContext(), container, adViewLayout);
        // The strategy is built after the SDK binding, with `initStrategy` true; a second one is
        // built after the first exposure.
        applyStrategy(adView, true);
        adViewLayout.setAdResponse(adResponse);
        return adViewLayout;
    }

    public void bindAdToView(FrameLayout.LayoutParams lp, List<View> clickableViews, final NativeAdListener adListener, Context context, NativeAdContainer container, AdViewLayout adViewLayout) {
        // The SDK binding comes before the event listener is set. The `adViewLayout` argument is
        // not read here, and the exposure callback works on the `adView` field.
        adData.bindAdToView(context, container, lp, clickableViews);
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADClicked() {
                AdLog.d("GDTNAD", "onADClicked enter");
                // The controller decides whether the click counts: an empty result stops all
                // handling. Otherwise the event is reported, the client is notified only if
                // `shouldNotify`, and `afterClick` runs last.
                AdController2.Result result = adController.onClick(strategy);
                if (result.isEmpty()) {
                	AdLog.d("GDTNAD", "adResponse is null");
                	return;
                }
                StrategyUtils.onAdClicked(strategy);
                ((AdDataHolder) result.data).report();
                if (result.shouldNotify) {
                    adListener.onADClicked();
                }
                adController.afterClick(strategy);
            }

            @Override
            public void onADError(com.qq.e.comm.util.AdError gdtError) {
                AdLog.d("GDTNAD", "onADError enter");
                // The SDK error code and message are copied into this SDK's AdError before being
                // passed to the controller and the client.
                AdError adError = new AdError(gdtError.getErrorCode(), gdtError.getErrorMsg());
                AdController2.Result result = adController.onError(adError);
                if (result.isEmpty()) {
                	AdLog.d("GDTNAD", "onADError enter, adResponse is null , adError = " + gdtError);
                	return;
                }
                ((AdDataHolder) result.data).report();
                if (result.shouldNotify) {
                    adListener.onAdError(adError);
                }
            }

            @Override
            public void onADExposed() {
                AdLog.d("GDTNAD", "onADExposed enter");
                AdController2.Result result = adController.onExposed();
                if (result.isEmpty()) {
                	AdLog.d("GDTNAD", "adResponse is null");
                	return;
                }
                ((AdDataHolder) result.data).report();
                if (result.shouldNotify) {
                    adListener.onADExposed();
                }
                // Each exposure builds a new strategy with `initStrategy` false, replacing the one
                // created at bind time, before `afterExposed` runs.
                applyStrategy(adView, false);
                adController.afterExposed();
            }

            @Override
            public void onADStatusChanged() {
                // Status changes reach only listeners that implement NativeAdListenerExt. When the
                // status equals 4, the download progress is also passed on.
                if (adListener instanceof NativeAdListenerExt) {
                    ((NativeAdListenerExt) adListener).onADStatusChanged(adData.getAppStatus());
                    if (adData.getAppStatus() == 4) {
                        ((NativeAdListenerExt) adListener).onLoadApkProgress(adData.getProgress());
                    }
                }
            }
        });
    }

    private void applyStrategy(View adView, boolean initStrategy) {
        if (isRecycled()) {
        	AdLog.d("GDTNAD", "apply abort, reason recycled");
            return;
        }
        // The activity is resolved from the client request together with the attached one. Without
        // an activity no strategy is built, and `strategy` keeps its earlier value.
        Activity activity = AdClientContext.getActivity(adResponse.getClientRequest(), getActivity());
        if (activity == null) {
        	AdLog.d("GDTNAD", "apply abort, reason activity not found");
            return;
        }
        AdStrategyHandler nativeHandler = adController.createStrategyHandler(activity, adView, initStrategy);

        // The overlay (close) view is passed as the strategy's container view.
        strategy = new GdtNativeAdStrategy(adView, this, nativeHandler, overlayView, adController.getActivity());
        strategy.setAdViewLayout(adViewLayout);
        nativeHandler.apply(strategy, initStrategy);
    }

    public boolean isTagMatched() {
        // A view without a String tag, or no bound view at all, counts as matched and returns
        // true.
        if (adView != null) {
            Object rTag = adView.getTag(com.analytics.R.id.tag_jh_native_adview);
            if (rTag instanceof String) {
                boolean value = getAdKey().equals(rTag);
                AdLog.log("GDTNAD", "r %s ,rTAg = %s", value, rTag);
                return value;
            }
        }
        return true;
    }

}
