package selviria.ad.base;

import ad.AdView;
import ad.AdViewFactory;
import android.view.ViewGroup;
import com.zm.common.util.LogUtils;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import selviria.ad.loader.NativeAdTracker;

/** Base of the self-rendered vendor ads: position, preload state, load result and the callbacks the loader fires. */
public abstract class BaseAdView extends AdView {
    /**
     * errorMessage starts as null; the other strings start as "".
     */
    private String sspName = "", posId = "", requestId = "", errorMessage;
    private int styleType, adStatus, errorCode;
    private boolean fromCache, preloaded, loading;
    private long loadTime;
    private ViewGroup adContainer;
    private Object adInfo;

    /**
     * Callbacks are public fields so the loader can replace them. The show and close defaults call
     * shown() and closed().
     */
    public Function0<Unit> loadSuccessCallback = () -> Unit.INSTANCE;
    public Function0<Unit> loadFailedCallback = () -> {
        // posId and the error fields are read when the callback runs, so set them before invoking
        // it.
        LogUtils.INSTANCE.debug("BaseAdView", posId + ": " + errorCode + " " + errorMessage);
        return Unit.INSTANCE;
    };
    public Function0<Unit> adShowCallback = () -> {
        shown();
        return Unit.INSTANCE;
    };
    public Function0<Unit> adClickCallback = () -> Unit.INSTANCE;
    public Function0<Unit> adCloseCallback = () -> {
        closed();
        return Unit.INSTANCE;
    };

    @Override
    public AdView create(String posId, String sspName, int styleType) {
        this.posId = posId;
        this.sspName = sspName;
        this.styleType = styleType;
        // A new request starts loading with status 1 and gets a fresh id and load time.
        loading = true;
        adStatus = 1;
        begin();
        return this;
    }

    @Override
    public void loadAD(ViewGroup container, boolean isPrepared) {}

    /**
     * Every request, fresh or from cache, gets its own id and timestamp.
     */
    private void begin() {
        requestId = UUID.randomUUID().toString();
        loadTime = System.currentTimeMillis();
    }

    /** A preloaded ad was taken instead of a new request. */
    public void onCacheApplied() {
        fromCache = true;
        // A cached ad also gets a new id and time, then reports success just as a fresh load does.
        begin();
        loadSuccessCallback.invoke();
    }

    /**
     * Removes every cached ad under this key, not just one.
     */
    public void clearPreload() {
        preloaded = false;
        NativeAdTracker.INSTANCE.remove(getPreloadKey());
    }

    /**
     * The same "sspName:posId" key that BaseAdLoader files preloads under.
     */
    public String getPreloadKey() { return NativeAdTracker.INSTANCE.key(sspName, posId); }

    /** The screen width; height 0 lets the ad choose its own. */
    public int getAdWidth() { return AdViewFactory.INSTANCE.getApp().getResources().getDisplayMetrics().widthPixels; }

    public int getAdHeight() { return 0; }

    public String getSspName() { return sspName; }
    public String getPosId() { return posId; }
    public String getRequestId() { return requestId; }
    public long getLoadTime() { return loadTime; }
    public ViewGroup getAdContainer() { return adContainer; }
    public void setSspName(String s) { sspName = s; }
    public void setPosId(String s) { posId = s; }
    public void setStyleType(int t) { styleType = t; }
    public void setFromCache(boolean b) { fromCache = b; }
    public void setAdStatus(int s) { adStatus = s; }
    public void setPreloaded(boolean b) { preloaded = b; }
    public void setLoading(boolean b) { loading = b; }
    public void setErrorCode(int c) { errorCode = c; }
    public void setErrorMessage(String m) { errorMessage = m; }
    public void setAdContainer(ViewGroup c) { adContainer = c; }
    public void setAdInfo(Object info) { adInfo = info; }
}
