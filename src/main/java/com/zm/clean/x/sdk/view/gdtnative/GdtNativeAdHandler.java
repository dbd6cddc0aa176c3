package com.zm.clean.x.sdk.view.gdtnative;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.zm.clean.x.sdk.bidding.EcpmChecker;
import com.zm.clean.x.sdk.client.AdError;
import com.zm.clean.x.sdk.client.AdListeneable;
import com.zm.clean.x.sdk.client.AdLoadListener;
import com.zm.clean.x.sdk.client.AdRequest;
import com.zm.clean.x.sdk.client.NativeAdData;
import com.zm.clean.x.sdk.client.VideoSettings;
import com.zm.clean.x.sdk.common.log.AdLog;
import com.zm.clean.x.sdk.common.runtime.TaskScheduler;
import com.zm.clean.x.sdk.common.runtime.event.AdEvent;
import com.zm.clean.x.sdk.common.runtime.event.EventDispatcher;
import com.zm.clean.x.sdk.core.AdErrorFactory;
import com.zm.clean.x.sdk.core.ServiceLocator;
import com.zm.clean.x.sdk.core.ad.CodeIdSettingService;
import com.zm.clean.x.sdk.core.ad.model.AdResponse;
import com.zm.clean.x.sdk.core.ad.model.AdSourceConfig;
import com.zm.clean.x.sdk.debug.DebugAdWrapper;
import com.zm.clean.x.sdk.exception.AdSdkException;
import com.zm.clean.x.sdk.setting.CodeIdSetting;
import com.zm.clean.x.sdk.view.ads.base.BaseAdHandler;
import com.zm.clean.x.sdk.view.ads.base.NativeAdDataWrapper;
import com.zm.clean.x.sdk.view.ads.gdt.control.RequestCoordinator;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAdHandler extends BaseAdHandler {
    /**
     * Only one "loaded" event may go out per batch. This flag is shared by the timeout task and
     * every preload completion callback, which may run on different threads.
     */
    private volatile boolean preloadResponded = false;
    private boolean blocked = false;

    public GdtNativeAdHandler(){
    }

    @Override
    public void handleAd(AdResponse adResponse, AdListeneable listener, AdSourceConfig adSourceConfig) throws AdSdkException {
        try {
            AdLog.d("GDTN20FLAHI", "handleAd enter , " + adResponse.getAdRequest());
            Context context = adResponse.getAdRequest().getContext();
            final String appId = adSourceConfig.getAppId();
            final String slotId = adSourceConfig.getSlotId();
            final boolean supportVideo = this.adRequest.isSupportVideo();
            NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, appId, slotId, new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> adList) {
                    AdError blockedError;
                    // While the coordinator has this slot blocked, a returned batch is reported as
                    // the blocked error and no ads are delivered.
                    if (blocked) {
                        blockedError = new AdError(RequestCoordinator.BLOCKED_ERROR_CODE, RequestCoordinator.BLOCKED_ERROR_MESSAGE);
                        EventDispatcher.dispatch(AdEvent.create("error", adResponse, blockedError));
                        return;
                    }
                    AdError error;
                    if (adList != null && adList.size() != 0) {
                        int responseSize = adList.size();
                        // Preload timeout in seconds, falls back to 2 when outside 0..3
                        int timeoutSeconds = adRequest.getTimeoutMs() / 1000;
                        if (timeoutSeconds < 0 || timeoutSeconds > 3)
                            timeoutSeconds = 2;

                        boolean isEspValue = adRequest.hasParameterBitValue("com.sdk.key.ESP", 16);
                        boolean isSupportPreload = adRequest.hasParameterBitValue("com.sdk.key.ESP", 128);
                        // Examples: 2500 ms gives 2 s and a timer. 5000 ms gives 5 s, which falls
                        // back to 2. 800 ms gives 0 s, so no timer is posted and the ads are
                        // dispatched right away.
                        boolean hasPreloadTask = isSupportPreload && timeoutSeconds > 0;
                        AdLog.d("GDTN20FLAHI", "isESPValue = " + isEspValue + " , isSupportPreload = " + isSupportPreload + " , hasPreloadTask = " + hasPreloadTask + " , gdtResponseSize = " + responseSize + " , timeout = " + timeoutSeconds);
                        final List adDataResults = new ArrayList();
                        // The timeout task sees every ad whose preload has finished so far and
                        // dispatches that partial list. The timeout task and the completions lock
                        // this list, so one of them dispatches, once, and a dispatched list is not
                        // changed.
                        // Dispatches whatever has been preloaded once the timeout expires
                        final Runnable timeoutTask = new Runnable() {
                            @Override
                            public void run() {
                                AdLog.d("GDTN20FLAHI", "timeoutTask run enter , preloadResponded = " + preloadResponded);
                                AdError timeoutError;
                                synchronized (adDataResults) {
                                    // Nothing finished preloading within the timeout, so a 60005 error
                                    // is sent and a later completion dispatches nothing.
                                    if (adDataResults.size() == 0) {
                                        AdLog.d("GDTN20FLAHI", "dispatch not found video data");
                                        preloadResponded = true;
                                        timeoutError = AdErrorFactory.getInstance().create(60005);
                                        EventDispatcher.dispatch(AdEvent.create("error", adResponse, timeoutError));
                                    } else if (!preloadResponded) {
                                        AdLog.d("GDTN20FLAHI", "dispatch feedlist #0");
                                        preloadResponded = true;
                                        adDataList.addAll(adDataResults);
                                        EventDispatcher.dispatch(AdEvent.create("loaded", adResponse.withAdCount(responseSize), adDataResults));
                                    }
                                }

                            }
                        };
                        if (hasPreloadTask) {
                            AdLog.d("GDTN20FLAHI", "post timeout task");
                            TaskScheduler.postDelayed(timeoutTask, timeoutSeconds * 1000);
                        }

                        int filteredCount = 0;

                        for (int index = 0; index < responseSize; ++index) {
                            NativeUnifiedADData unifiedAdData = adList.get(index);
                            // The eCPM filter is skipped when either the config or the ad data is
                            // null, so such an ad is kept.
                            if (adSourceConfig != null && unifiedAdData != null && !EcpmChecker.isAccepted(adSourceConfig.getEcpmLevel(), unifiedAdData.getECPMLevel())) {
                                ++filteredCount;
                            } else {
                                NativeAdData nativeAdData;
                                if (isEspValue) {
                                    nativeAdData = DebugAdWrapper.wrap(new GdtEspNativeAd(unifiedAdData, adResponse));
                                } else {
                                    nativeAdData = DebugAdWrapper.wrap(new GdtNativeAd(unifiedAdData, adResponse));
                                }

                                final NativeAdData nativeAdWrapper = new NativeAdDataWrapper(adResponse, nativeAdData);
                                if (hasPreloadTask) {
                                    nativeAdWrapper.load(new AdLoadListener() {
                                        @Override
                                        public void onLoadCompleted() {
                                            AdLog.d("GDTN20FLAHI", "onLoadCompleted title = " + nativeAdWrapper.getTitle());
                                            synchronized (adDataResults) {
                                                // An ad finishing after the list has gone out is
                                                // not added to it.
                                                if (preloadResponded) {
                                                    return;
                                                }
                                                adDataResults.add(nativeAdWrapper);
                                                // This runs only after every ad in the response has
                                                // finished preloading. If any ad was filtered out by
                                                // eCPM, or failed to load, the count never reaches
                                                // responseSize, so the timeout task does the dispatch
                                                // instead.
                                                if (adDataResults.size() == responseSize) {
                                                    preloadResponded = true;
                                                    // Removing the pending timeout stops it from
                                                    // dispatching a second time after the full list has
                                                    // gone out.
                                                    TaskScheduler.removeCallbacks(timeoutTask);
                                                    GdtNativeAdHandler.this.adDataList.addAll(adDataResults);
                                                    AdLog.d("GDTN20FLAHI", "dispatch feedlist #1");
                                                    EventDispatcher.dispatch(AdEvent.create("loaded", adResponse.withAdCount(responseSize), adDataResults));
                                                }
                                            }

                                        }

                                        @Override
                                        public void onLoadError(AdError loadError) {
                                        }
                                    });
                                } else if (isSupportPreload) {
                                    // With preload supported but a zero timeout, loading starts
                                    // without waiting and the ad is delivered immediately.
                                    nativeAdWrapper.load(AdLoadListener.EMPTY);
                                    adDataResults.add(nativeAdWrapper);
                                } else {
                                    adDataResults.add(nativeAdWrapper);
                                }
                            }
                        }

                        // The preload path dispatches from the callbacks or the timeout instead.
                        // This path dispatches synchronously once all ads are processed.
                        if (!hasPreloadTask) {
                            AdLog.debugFormat("GDTN20FLAHI", "HEC %s", filteredCount);
                            // Every ad was rejected by the eCPM filter, so an error is reported
                            // instead of an empty list.
                            if (filteredCount == responseSize) {
                                error = AdErrorFactory.getInstance().create(60006);
                                EventDispatcher.dispatch(AdEvent.create("error", adResponse, error));
                                AdLog.d("GDTN20FLAHI", "ERR ");
                                return;
                            }

                            adDataList.addAll(adDataResults);
                            AdLog.d("GDTN20FLAHI", "dispatch feedlist #2");
                            // The count excludes filtered ads here. The preload paths report the
                            // raw responseSize.
                            EventDispatcher.dispatch(AdEvent.create("loaded", adResponse.withAdCount(responseSize - filteredCount), adDataResults));
                        }
                    } else {
                        error = new AdError(110000, "数据为空");
                        EventDispatcher.dispatch(AdEvent.create("error", adResponse, error));
                    }

                }

                @Override
                public void onNoAD(com.qq.e.comm.util.AdError gdtError) {
                    AdError error = new AdError(gdtError.getErrorCode(), gdtError.getErrorMsg());
                    AdLog.d("GDTN20FLAHI", "onNoAD enter , " + error);
                    EventDispatcher.dispatch(AdEvent.create("error", adResponse, error));
                }
            });
            CodeIdSetting codeIdSetting = ((CodeIdSettingService) ServiceLocator.get(CodeIdSettingService.class)).getSetting(this.adRequest.getCodeId());
            if (supportVideo) {
                AdLog.d("GDTN20FLAHI", "isSupportVideo true");
                VideoSettings videoSettings = this.adRequest.getVideoSettings();

                // Video configuration failures are only logged, so the ad load still goes ahead
                // without them.
                try {
                    nativeUnifiedAD.setVideoADContainerRender(videoSettings.getContainerRender());
                    nativeUnifiedAD.setVideoPlayPolicy(videoSettings.getVideoPlayPolicy());
                    // A per-code-id limit overrides the request's video settings only when it is
                    // at least 5. Otherwise the request value applies.
                    if (codeIdSetting != null && codeIdSetting.getMaxVideoDuration() >= 5) {
                        AdLog.d("GDTN20FLAHI", "S V M " + codeIdSetting.getMaxVideoDuration());
                        nativeUnifiedAD.setMaxVideoDuration(codeIdSetting.getMaxVideoDuration());
                    } else {
                        nativeUnifiedAD.setMaxVideoDuration(videoSettings.getMaxVideoDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AdLog.d("GDTN20FLAHI", "isSupportVideo false");
            }

            int adRequestCount = adResponse.getAdRequest().getAdRequestCount();
            // This resets the flag before each request so that a block left over from a previous
            // request does not suppress this one.
            this.blocked = false;
            // Any positive single-request mode puts the slot under the coordinator. A mode above 1
            // starts the request already blocked until the coordinator unblocks it.
            if (codeIdSetting != null && codeIdSetting.getSingleRequestMode() > 0) {
                if (codeIdSetting.getSingleRequestMode() > 1) {
                    this.blocked = true;
                }

                // The coordinator decides per slot id whether loaded responses are blocked
                RequestCoordinator.getInstance().register(adSourceConfig.getSlotId(), new RequestCoordinator.Callback() {
                    @Override
                    public void onBlock() {
                        GdtNativeAdHandler.this.blocked = true;
                    }

                    @Override
                    public void onUnblock() {
                        GdtNativeAdHandler.this.blocked = false;
                    }

                    @Override
                    public AdRequest getAdRequest() {
                        return adRequest;
                    }
                });
                // In single-request mode only one ad is requested, whatever count the request
                // asked for.
                adRequestCount = 1;
            }

            nativeUnifiedAD.loadData(adRequestCount);
        } catch (Exception e) {
            // Any failure while building or starting the request is wrapped with code 7.
            throw new AdSdkException(7, e);
        }
    }
}
