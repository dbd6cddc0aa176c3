// Stand-in for the maker's ad SDK: what a client binds a native ad into.
package com.zm.clean.x.sdk.client.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class BindParameters {
    private final View view, closeView;
    private final ViewGroup.LayoutParams adViewLayoutParams;
    private final FrameLayout.LayoutParams adlogoLayoutParams;
    private final List<View> clickableViews;

    public BindParameters(View view, ViewGroup.LayoutParams adViewLayoutParams, FrameLayout.LayoutParams adlogoLayoutParams, List<View> clickableViews, View closeView) {
        this.view = view;
        this.adViewLayoutParams = adViewLayoutParams;
        this.adlogoLayoutParams = adlogoLayoutParams;
        this.clickableViews = clickableViews;
        this.closeView = closeView;
    }

    public View getView() { return view; }

    public ViewGroup.LayoutParams getAdViewLayoutParams() { return adViewLayoutParams; }

    public FrameLayout.LayoutParams getAdlogoLayoutParams() { return adlogoLayoutParams; }

    public List<View> getClickableViews() { return clickableViews; }

    public View getCloseView() { return closeView; }
}
