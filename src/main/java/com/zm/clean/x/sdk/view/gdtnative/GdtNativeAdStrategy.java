/*
 * Gives the strategy framework a view of one bound GdtNativeAd: its key, response, title, views,
 * handler and activity. Every lookup that goes through the ad answers "recycled" or null once this
 * strategy is recycled, and `recycle` drops all held references and returns true.
 */
package com.zm.clean.x.sdk.view.gdtnative;

import android.app.Activity;
import android.view.View;

import com.zm.clean.x.sdk.core.ad.model.AdResponse;
import com.zm.clean.x.sdk.view.strategy.AdStrategyHandler;
import com.zm.clean.x.sdk.view.strategy.StrategyBase;
import com.zm.clean.x.sdk.view.strategy.StrategyCallback;

public class GdtNativeAdStrategy extends StrategyBase implements StrategyCallback {

    private View adView;
    /**
     * Holds the overlay (close) view that GdtNativeAd passes in, not the NativeAdContainer.
     */
    private View containerView;
    private AdStrategyHandler strategyHandler;
    private GdtNativeAd adHolder;
    private Activity activity;

    public GdtNativeAdStrategy(View adView, GdtNativeAd adHolder, AdStrategyHandler handler, View containerView, Activity activity) {
        this.adView = adView;
        this.adHolder = adHolder;
        strategyHandler = handler;
        this.containerView = containerView;
        this.activity = activity;
    }

    @Override
    public String getKey() {
        if (isRecycled()) {
            return "recycled";
        }
        return adHolder.getAdKey();
    }

    @Override
    public String getDebugInfo() {
        if (isRecycled()) {
            return "recycled";
        }
        // The ad can be recycled independently of this strategy, so it is checked separately
        // before its response and title are read.
        if (adHolder != null && adHolder.isRecycled()) {
            return "gdtNativeAdData_recycled";
        }
        AdResponse adResponse = getAdResponse();
        if (adResponse != null) {
            // Joins the request id, ad title, object string, code id, recycled flag and key,
            // separated by underscores. Without a response only the last three parts are used.
            return adResponse.getClientRequest().getRequestId() +
                    "_" + adHolder.getTitle() +
                    "_" + toString() + "_" +
                    adResponse.getClientRequest().getCodeId() + "_" + isRecycled() +
                    "_" + getKey();
        }
        return toString() + "_" + isRecycled() + "_" + getKey();
    }

    @Override
    public String describe() {
        if (isRecycled()) {
            return "recycled";
        }
        return adHolder.getTitle() +
                "_" + toString() + "_isRecycled = " + isRecycled +
                "_" + getKey();
    }

    @Override
    public AdResponse getAdResponse() {
        if (isRecycled()) {
            return null;
        }
        return adHolder.getAdResponse();
    }

    @Override
    public void render() {

    }

    @Override
    public AdStrategyHandler getNativeHandler() {
        return strategyHandler;
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public View getView() {
        return adView;
    }

    public boolean isAdTagValid() {
        // True unless the ad view now carries another ad's key, or this strategy is recycled.
        return !isRecycled() && adHolder.isTagMatched();
    }

    @Override
    public boolean recycle() {
        // The base state is recycled first, so the `isRecycled` checks above answer before any of
        // the nulled fields is touched.
        super.recycle();
        adView = null;
        adHolder = null;
        containerView = null;
        strategyHandler = null;
        activity = null;
        return true;
    }
}
