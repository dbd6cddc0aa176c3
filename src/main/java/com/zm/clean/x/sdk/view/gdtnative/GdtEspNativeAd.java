package com.zm.clean.x.sdk.view.gdtnative;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.zm.clean.x.sdk.core.ad.model.AdResponse;

/** The GDT native ad delivered when the request carries the ESP bit; it binds and loads as GdtNativeAd. */
public class GdtEspNativeAd extends GdtNativeAd {
    /**
     * No behaviour of its own; only the type differs from GdtNativeAd.
     */
    public GdtEspNativeAd(NativeUnifiedADData data, AdResponse adResponse) {
        super(data, adResponse);
    }
}
