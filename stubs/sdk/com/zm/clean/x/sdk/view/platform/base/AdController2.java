// Stand-in for the maker's ad SDK's per-ad controller: the ad key, extras, and the exposure/click/error
// records (reported as "exposed"/"clicked"/"ad_error" events; exposure tells the client only once).
package com.zm.clean.x.sdk.view.platform.base;

import android.app.Activity;
import android.view.View;

import com.zm.clean.x.sdk.client.AdError;
import com.zm.clean.x.sdk.core.ad.model.AdResponse;
import com.zm.clean.x.sdk.core.event.model.AdDataHolder;
import com.zm.clean.x.sdk.view.strategy.AdStrategyHandler;
import com.zm.clean.x.sdk.view.strategy.StrategyBase;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class AdController2 {
    public static class Result {
        public Object data;
        public boolean shouldNotify;

        Result(Object data, boolean shouldNotify) {
            this.data = data;
            this.shouldNotify = shouldNotify;
        }

        public boolean isEmpty() { return data == null; }
    }

    private final String key = UUID.randomUUID().toString();
    private final AdResponse response;
    private final Object ad;
    private final int dataSource;
    private long exposedTime;
    private int clicks, exposures;
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public AdController2(AdResponse response, Object ad, int dataSource) {
        this.response = response;
        this.ad = ad;
        this.dataSource = dataSource;
    }

    public String getKey() { return key; }

    public AdController2 getExtrasSource() { return this; }

    public AdExtrasHolder buildExtras() {
        AdExtrasHolder extras = new AdExtrasHolder();
        extras.put("ext_KEY", key);
        extras.put("ext_DATA_SOURCE", dataSource);
        extras.put("ext_EXPOSED_TIME", exposedTime);
        extras.put("ext_EXPOSURES", exposures);
        extras.put("ext_CLICKS", clicks);
        return extras;
    }

    public int getDataSource() { return dataSource; }

    public long getExposedTime() { return exposedTime; }

    private Result record(String type, Object payload, boolean notify) {
        return new Result(response == null ? null : new AdDataHolder(type, response, payload), notify);
    }

    public Result onClick(StrategyBase strategy) { return record("clicked", ad, true); }

    public void afterClick(StrategyBase strategy) { clicks++; }

    public Result onError(AdError error) { return record("ad_error", error, true); }

    public Result onExposed() {
        boolean first = exposedTime == 0;
        if (first) exposedTime = System.currentTimeMillis();
        return record("exposed", ad, first);
    }

    public void afterExposed() { exposures++; }

    public AdStrategyHandler createStrategyHandler(Activity activity, View view, boolean init) {
        this.activity = new WeakReference<>(activity);
        return new AdStrategyHandler();
    }

    public Activity getActivity() { return activity.get(); }
}
