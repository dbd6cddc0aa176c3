// Stand-in for the GDT SDK's VideoPreloadListener (answer to NativeUnifiedADData.preloadVideo).
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {
    void onVideoCached();

    void onVideoCacheFailed(int code, String msg);
}
