// Stand-in for the maker's ad SDK: the core's wrapper around a source's native ad (passes every call on).
package com.zm.clean.x.sdk.view.ads.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zm.clean.x.sdk.client.AdDownloadConfirmListener;
import com.zm.clean.x.sdk.client.AdExtras;
import com.zm.clean.x.sdk.client.AdLoadListener;
import com.zm.clean.x.sdk.client.NativeAdData;
import com.zm.clean.x.sdk.client.NativeAdListener;
import com.zm.clean.x.sdk.client.data.AdDataListener;
import com.zm.clean.x.sdk.client.data.BindParameters;
import com.zm.clean.x.sdk.core.ad.model.AdResponse;

import java.util.List;

public class NativeAdDataWrapper implements NativeAdData {
    private final NativeAdData d;

    public NativeAdDataWrapper(AdResponse response, NativeAdData data) { d = data; }

    public void attach(Activity a) { d.attach(a); }

    public Object bindAdData(BindParameters p, AdDataListener l) { return d.bindAdData(p, l); }

    public View bindView(View v, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logo, List<View> cv, NativeAdListener l) { return d.bindView(v, lp, logo, cv, l); }

    public View bindView(View v, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logo, List<View> cv, View close, NativeAdListener l) { return d.bindView(v, lp, logo, cv, close, l); }

    public View bindView(View v, ViewGroup.LayoutParams lp, FrameLayout.LayoutParams logo, List<View> cv, View close, Object p, NativeAdListener l) { return d.bindView(v, lp, logo, cv, close, p, l); }

    public AdExtras getAdExtras() { return d.getAdExtras(); }

    public int getAdPatternType() { return d.getAdPatternType(); }

    public int getDataSource() { return d.getDataSource(); }

    public String getDesc() { return d.getDesc(); }

    public String getIconUrl() { return d.getIconUrl(); }

    public List<String> getImageList() { return d.getImageList(); }

    public String getImageUrl() { return d.getImageUrl(); }

    public String getTitle() { return d.getTitle(); }

    public boolean isAppAd() { return d.isAppAd(); }

    public boolean isLoaded() { return d.isLoaded(); }

    public boolean load(AdLoadListener l) { return d.load(l); }

    public void pauseAppDownload() { d.pauseAppDownload(); }

    public boolean recycle() { return d.recycle(); }

    public void resume() { d.resume(); }

    public void resumeAppDownload() { d.resumeAppDownload(); }

    public void setAdDownloadConfirmListener(AdDownloadConfirmListener l) { d.setAdDownloadConfirmListener(l); }
}
