// Stand-in for the maker's ad SDK: a loaded native ad as the client sees it.
package com.zm.clean.x.sdk.client;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zm.clean.x.sdk.client.data.AdDataListener;
import com.zm.clean.x.sdk.client.data.BindParameters;

import java.util.List;

public interface NativeAdData {
    void attach(Activity activity);

    Object bindAdData(BindParameters parameters, AdDataListener listener);

    View bindView(View view, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logoLp, List<View> clickableViews, NativeAdListener listener);

    View bindView(View view, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logoLp, List<View> clickableViews, View closeView, NativeAdListener listener);

    View bindView(View view, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logoLp, List<View> clickableViews, View closeView, Object parameters, NativeAdListener listener);

    AdExtras getAdExtras();

    int getAdPatternType();

    int getDataSource();

    String getDesc();

    String getIconUrl();

    List<String> getImageList();

    String getImageUrl();

    String getTitle();

    boolean isAppAd();

    boolean isLoaded();

    boolean load(AdLoadListener listener);

    void pauseAppDownload();

    boolean recycle();

    void resume();

    void resumeAppDownload();

    void setAdDownloadConfirmListener(AdDownloadConfirmListener listener);
}
