package selviria.ad.loader;

import ad.AdViewFactory;
import ad.repository.AdConfigManager;
import android.content.Context;
import com.zm.common.util.LogUtils;
import selviria.ad.data.AdConfig;

/** Preloads one ad position from its config; keeps status (1 loading, 2 loaded, 3 failed) and error, files ads under getCacheKey(). */
public abstract class BaseAdLoader {
    private AdConfig config;
    private int statusCode, errorCode, preapply;
    private boolean loading;
    private String errorMessage;

    /**
     * Status stays 1 until reportLoaded or reportError ends it.
     */
    public void loadAd(AdConfig contentObj) {
        applyConfig(contentObj);
        loading = true;
        statusCode = 1;
    }

    /**
     * config must be set before getCacheKey, codeId or the report methods run, because they all
     * read it.
     */
    public void applyConfig(AdConfig contentObj) { config = contentObj; }

    public void setStatusCode(int code) { statusCode = code; }
    public void setLoading(boolean b) { loading = b; }
    public void setErrorCode(int code) { errorCode = code; }
    public void setErrorMessage(String msg) { errorMessage = msg; }
    public int getErrorCode() { return errorCode; }
    public String getErrorMessage() { return errorMessage; }
    public int getPreapply() { return preapply; }
    public void setPreapply(int n) { preapply = n; }

    /**
     * Ends loading with status 3 and logs the error; nothing is cached.
     */
    public void notifyLoadFailed() {
        loading = false;
        statusCode = 3;
        LogUtils.INSTANCE.debug(LogTag(), getCacheKey() + " preload failed: " + errorCode + " " + errorMessage);
    }

    public String getCacheKey() { return NativeAdTracker.INSTANCE.key(config.getSspName(), config.getPosid()); }

    /** Fallback context of the requests. */
    public Context getActivity() { return AdViewFactory.INSTANCE.getApp(); }

    public String codeId() { return config.getPosid(); }

    public String LogTag() { return getClass().getSimpleName(); }

    /**
     * A null code is stored as -1. The failure is reported with the stored code before the status
     * becomes 3.
     */
    public void reportError(Integer code, String msg) {
        setErrorCode(code == null ? -1 : code);
        setErrorMessage(msg);
        AdConfigManager.INSTANCE.reportPreFail(errorCode, msg, config.getPosid(), config.getAdtype());
        notifyLoadFailed();
    }

    /** The loader holds a loaded ad: it goes into the preload cache. */
    public void reportLoaded(BaseAdLoader loader) {
        setStatusCode(2);
        setLoading(false);
        NativeAdTracker.INSTANCE.addAd(loader.getCacheKey(), loader);
        AdConfigManager.INSTANCE.reportPreApplySuccess(1, config.getPreload(), config.getPosid(), config.getAdtype());
    }
}
