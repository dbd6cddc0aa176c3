// Stand-in for the GDT SDK's NativeUnifiedADData: one placeholder ad of a NativeUnifiedAD batch. The n-th ad
// of a batch bids n*100 (eCPM level); even places are video ads, whose video caches at 10 s of video per
// second. bindAdToView adds the 广告 mark; exposure fires once the container is shown, click when a
// clickable view is tapped.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

public class NativeUnifiedADData {
    private static final String MARK = "gdt_ad_mark";
    private final String posId;
    private final int index, videoSeconds;
    private NativeADEventListener listener;
    private View container;
    private boolean exposed, destroyed;

    NativeUnifiedADData(String posId, int index, int videoSeconds) {
        this.posId = posId;
        this.index = index;
        this.videoSeconds = videoSeconds;
    }

    public String getECPMLevel() { return String.valueOf(100 * (index + 1)); }

    // 2 = AdPatternType.NATIVE_VIDEO, 1 = NATIVE_2IMAGE_2TEXT
    public int getAdPatternType() { return index % 2 == 0 ? 2 : 1; }

    public String getTitle() { return "广告 " + posId + "-" + (index + 1); }

    public String getDesc() { return getAdPatternType() == 2 ? "视频广告" : "图文广告"; }

    /**
     * Icon and image URLs are always null or empty here, while GDT gives the ad's image URLs.
     */
    public String getIconUrl() { return null; }

    public String getImgUrl() { return null; }

    public List<String> getImgList() { return Collections.emptyList(); }

    // Landing-page ads only: nothing to download, so the app status and progress stay 0.
    public boolean isAppAd() { return false; }

    public int getAppStatus() { return 0; }

    public int getProgress() { return 0; }

    public void preloadVideo(VideoPreloadListener l) {
        Handler main = new Handler(Looper.getMainLooper());
        if (getAdPatternType() != 2) main.post(() -> l.onVideoCacheFailed(5003, "非视频广告"));
        else main.postDelayed(l::onVideoCached, videoSeconds * 100L);
    }

    public void setNativeAdEventListener(NativeADEventListener l) { listener = l; }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
        if (container.findViewWithTag(MARK) == null) {
            TextView mark = new TextView(context);
            mark.setText("广告");
            mark.setTag(MARK);
            container.addView(mark, logoParams != null ? logoParams : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        }
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(view -> {
                    if (listener != null) listener.onADClicked();
                });
            }
        }
        this.container = container;
        container.getViewTreeObserver().addOnGlobalLayoutListener(this::checkExposure);
        container.post(this::checkExposure);
    }

    private void checkExposure() {
        if (!exposed && !destroyed && container != null && container.isShown() && listener != null) {
            exposed = true;
            listener.onADExposed();
        }
    }

    public void resume() { checkExposure(); }

    public void destroy() {
        destroyed = true;
        listener = null;
        container = null;
    }
}
