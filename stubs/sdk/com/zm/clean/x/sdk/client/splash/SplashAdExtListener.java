// Stand-in for the aggregation ad SDK's splash listener.
package com.zm.clean.x.sdk.client.splash;

import com.zm.clean.x.sdk.client.AdController;
import com.zm.clean.x.sdk.client.AdError;

public interface SplashAdExtListener {
    void onAdError(AdError error);
    void onAdShow();
    void onAdClicked();
    void onAdTick(long millisUntilFinished);
    void onAdExposure();
    void onAdSkip();
    void onAdDismissed();
    void onAdLoaded(AdController controller);
}
