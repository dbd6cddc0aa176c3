// Stand-in for the aggregation ad SDK's interstitial listener.
package com.zm.clean.x.sdk.client.interstitial;

import com.zm.clean.x.sdk.client.AdError;

public interface InterstitialAdListener {
    void onAdError(AdError error);
    void onAdExposure();
    void onAdShow();
    void onAdClicked();
    void onAdDismissed();
}
