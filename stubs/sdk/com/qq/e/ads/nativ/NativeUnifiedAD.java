// Stand-in for the GDT SDK's NativeUnifiedAD (self-rendered native ads), which cannot be had. Ads are made
// on the device: loadData(n) answers n placeholder ads (at most 10, as GDT) on the main thread, or onNoAD
// for a request without app id, slot id or count.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String appId, posId;
    private final NativeADUnifiedListener listener;
    private int maxVideoDuration;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    // The placeholder ads have no player, so the render mode and play policy change nothing.
    public void setVideoADContainerRender(int render) {}

    public void setVideoPlayPolicy(int policy) {}

    public void setMaxVideoDuration(int seconds) { maxVideoDuration = seconds; }

    public void loadData(final int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId) || count < 1) {
                listener.onNoAD(new AdError(4001, "传入的参数有错误"));
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.min(count, 10); i++) {
                ads.add(new NativeUnifiedADData(posId, i, maxVideoDuration > 0 ? Math.min(maxVideoDuration, 15) : 15));
            }
            listener.onADLoaded(ads);
        });
    }
}
