// Stand-in for the aggregation ad SDK's AdLoadListener (EMPTY ignores both calls).
package com.zm.clean.x.sdk.client;

public interface AdLoadListener {
    AdLoadListener EMPTY = new AdLoadListener() {
        @Override public void onLoadCompleted() {}
        @Override public void onLoadError(AdError error) {}
    };

    void onLoadCompleted();

    void onLoadError(AdError error);
}
