// Stand-in for the maker's ad SDK: base of the ad-source handlers the SDK core loads (the core sets the
// request, then calls handleAd; handlers keep the ads they delivered in adDataList).
package com.zm.clean.x.sdk.view.ads.base;

import com.zm.clean.x.sdk.client.AdListeneable;
import com.zm.clean.x.sdk.client.AdRequest;
import com.zm.clean.x.sdk.client.NativeAdData;
import com.zm.clean.x.sdk.core.ad.model.AdResponse;
import com.zm.clean.x.sdk.core.ad.model.AdSourceConfig;
import com.zm.clean.x.sdk.exception.AdSdkException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseAdHandler {
    protected AdRequest adRequest;
    protected List<NativeAdData> adDataList = new CopyOnWriteArrayList<>();

    public void setAdRequest(AdRequest adRequest) { this.adRequest = adRequest; }

    public abstract void handleAd(AdResponse adResponse, AdListeneable listener, AdSourceConfig adSourceConfig) throws AdSdkException;
}
