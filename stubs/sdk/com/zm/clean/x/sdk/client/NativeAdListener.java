// Stand-in for the maker's ad SDK: the client's listener of a bound native ad.
package com.zm.clean.x.sdk.client;

public interface NativeAdListener {
    void onADClicked();

    void onADExposed();

    void onAdError(AdError error);
}
