package com.zm.clean.x.sdk.view.gdtnative;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.zm.clean.x.sdk.core.ad.model.AdResponse;

/** Base of the GDT native ads: the recycled state and the video check. */
public abstract class NativeAdBase {
    private final NativeUnifiedADData data;
    /**
     * volatile, so a recycle on one thread is seen at once by readers on others.
     */
    private volatile boolean recycled;

    public NativeAdBase(NativeUnifiedADData data, AdResponse adResponse) {
        this.data = data;
    }

    /** GDT's AdPatternType.NATIVE_VIDEO is 2. */
    public boolean isVideoAd() {
        // A null data is never a video.
        return data != null && data.getAdPatternType() == 2;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public boolean recycle() {
        // One-way: nothing resets it. It returns true on every call.
        recycled = true;
        return true;
    }
}
