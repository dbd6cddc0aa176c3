package com.zm.clean.x.sdk.view.gdtnative;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.zm.clean.x.sdk.client.AdError;
import com.zm.clean.x.sdk.client.AdLoadListener;

/** Has GDT cache the ad's video, then tells the listener onLoadCompleted or onLoadError. */
final class VideoPreloader {
    static void preload(NativeUnifiedADData data, final AdLoadListener listener) {
        // Returns at once. The listener hears later, from the GDT callback.
        data.preloadVideo(new VideoPreloadListener() {
            @Override
            public void onVideoCached() {
                listener.onLoadCompleted();
            }

            @Override
            public void onVideoCacheFailed(int code, String msg) {
                // GDT's code and message go into the AdError unchanged.
                listener.onLoadError(new AdError(code, msg));
            }
        });
    }
}
