// Stand-in for the maker's ad SDK: what a strategy of a bound ad view tells its handler.
package com.zm.clean.x.sdk.view.strategy;

import android.app.Activity;
import android.view.View;

import com.zm.clean.x.sdk.core.ad.model.AdResponse;

public interface StrategyCallback {
    String getKey();

    String getDebugInfo();

    String describe();

    AdResponse getAdResponse();

    void render();

    AdStrategyHandler getNativeHandler();

    View getContainerView();

    Activity getActivity();

    View getView();
}
