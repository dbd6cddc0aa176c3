// Stand-in for the maker's ad SDK: a native ad listener that also hears app download state.
package com.zm.clean.x.sdk.client;

public interface NativeAdListenerExt extends NativeAdListener {
    void onADStatusChanged(int status);

    void onLoadApkProgress(int progress);
}
