package com.mx.brivonix.mine.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import wendu.webviewjavascriptbridge.WVJBWebView;

/** The X5 WebView with the WVJB JavaScript bridge: the same page protocol as WVJBWebView (window.WVJBInterface). */
public class ZmX5WebView extends WebView {
    public interface WVJBHandler<T, R> { void handler(T data, WVJBResponseCallback<R> callback); }

    public static abstract class WVJBResponseCallback<T> { public abstract void onResult(T data); }

    /**
     * Bridge methods arrive on a JS thread and post to main before touching these maps.
     */
    private final Map<String, WVJBHandler<Object, Object>> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback<Object>> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * seq only grows, so ids run "n1", "n2", and so on. An empty id means no response is wanted.
     */
    private int seq;

    public ZmX5WebView(Context context) { this(context, null); }

    public ZmX5WebView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public ZmX5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "WVJBInterface");
    }

    /** window.WVJBInterface: the page's way into the app (called on a JS thread). */
    public final class Bridge {
        @JavascriptInterface
        public void notice(String name, String json, String id) { main.post(() -> dispatch(name, json, id)); }

        @JavascriptInterface
        public void respond(String id, String json) {
            main.post(() -> {
                // remove() makes each response one-shot. An unknown or repeated id is ignored.
                WVJBResponseCallback<Object> cb = callbacks.remove(id);
                if (cb != null) cb.onResult(WVJBWebView.parse(json));
            });
        }
    }

    /** Defines WebViewJavascriptBridge in the loaded page. */
    public void injectBridge() { run(WVJBWebView.JS); }

    @SuppressWarnings("unchecked")
    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) {
        handlers.put(name, (WVJBHandler<Object, Object>) (WVJBHandler<?, ?>) handler);
    }

    public void callHandler(String name) { callHandler(name, null, null); }

    public void callHandler(String name, Object data) { callHandler(name, data, null); }

    @SuppressWarnings("unchecked")
    public <T> void callHandler(String name, Object data, WVJBResponseCallback<T> callback) {
        String id = "";
        if (callback != null) callbacks.put(id = "n" + (++seq), (WVJBResponseCallback<Object>) callback);
        run("WebViewJavascriptBridge._c(" + JSONObject.quote(name) + "," + WVJBWebView.json(data) + "," + JSONObject.quote(id) + ")");
    }

    private void dispatch(String name, String json, String id) {
        WVJBHandler<Object, Object> h = handlers.get(name);
        // A name with no registered handler is dropped, and the page gets no answer.
        if (h == null) return;
        h.handler(WVJBWebView.parse(json), new WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object r) {
                // Without an id the page asked for no reply, so onResult does nothing.
                if (id != null && !id.isEmpty()) run("WebViewJavascriptBridge._r(" + JSONObject.quote(id) + "," + WVJBWebView.json(r) + ")");
            }
        });
    }

    private void run(String js) {
        // evaluateJavascript must run on the main thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(js, null); else main.post(() -> evaluateJavascript(js, null));
    }
}
