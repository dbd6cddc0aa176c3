// Stand-in for wendux/WebViewJavascriptBridge's WVJBWebView (JitPack only): a WebView with a JS bridge.
// Page side: WebViewJavascriptBridge.registerHandler(name, fn(data, respond)) / callHandler(name, data, fn),
// injected by injectBridge(); it talks to window.WVJBInterface.notice(name, json, id) / respond(id, json).
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {
    public interface WVJBResponseCallback<T> { void onResult(T data); }

    public interface WVJBHandler<T, R> { void handler(T data, WVJBResponseCallback<R> callback); }

    public static final String JS = "(function(){if(window.WebViewJavascriptBridge)return;var n=0,cbs={},hs={};"
            + "function s(d){return JSON.stringify(d===undefined?null:d)}"
            + "window.WebViewJavascriptBridge={registerHandler:function(k,f){hs[k]=f},"
            + "callHandler:function(k,d,f){var id='';if(typeof d=='function'){f=d;d=null}if(f){id='j'+(++n);cbs[id]=f}WVJBInterface.notice(k,s(d),id)},"
            + "_r:function(id,d){var f=cbs[id];delete cbs[id];if(f)f(d)},"
            + "_c:function(k,d,id){var h=hs[k];if(h)h(d,function(r){if(id)WVJBInterface.respond(id,s(r))})}};"
            + "var q=window.WVJBCallbacks||[];delete window.WVJBCallbacks;q.forEach(function(c){c(WebViewJavascriptBridge)})})()";
    private final Map<String, WVJBHandler<Object, Object>> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback<Object>> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int seq;

    public WVJBWebView(Context context) { this(context, null); }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Unlike the library, this stub installs no WebViewClient, so the page has no bridge until
        // injectBridge() is called.
        addJavascriptInterface(new Bridge(), "WVJBInterface");
    }

    /** window.WVJBInterface: the page's way into the app (called on a JS thread). */
    public final class Bridge {
        @JavascriptInterface
        public void notice(String name, String json, String id) { main.post(() -> dispatch(name, json, id)); }

        @JavascriptInterface
        public void respond(String id, String json) {
            main.post(() -> {
                WVJBResponseCallback<Object> cb = callbacks.remove(id);
                if (cb != null) cb.onResult(parse(json));
            });
        }
    }

    /** Defines WebViewJavascriptBridge in the loaded page (called when a page has finished loading). */
    public void injectBridge() { run(JS); }

    @SuppressWarnings("unchecked")
    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) {
        handlers.put(name, (WVJBHandler<Object, Object>) (WVJBHandler<?, ?>) handler);
    }

    public void callHandler(String name) { callHandler(name, null, null); }

    public void callHandler(String name, Object data) { callHandler(name, data, null); }

    public void callHandler(String name, Object data, WVJBResponseCallback<Object> callback) {
        String id = "";
        if (callback != null) callbacks.put(id = "n" + (++seq), callback);
        run("WebViewJavascriptBridge._c(" + JSONObject.quote(name) + "," + json(data) + "," + JSONObject.quote(id) + ")");
    }

    private void dispatch(String name, String json, String id) {
        WVJBHandler<Object, Object> h = handlers.get(name);
        if (h == null) return;
        h.handler(parse(json), r -> {
            if (id != null && !id.isEmpty()) run("WebViewJavascriptBridge._r(" + JSONObject.quote(id) + "," + json(r) + ")");
        });
    }

    private void run(String js) {
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(js, null); else main.post(() -> evaluateJavascript(js, null));
    }

    public static Object parse(String json) {
        try {
            Object v = json == null ? null : new JSONTokener(json).nextValue();
            return v == JSONObject.NULL ? null : v;
        } catch (JSONException e) {
            return json;
        }
    }

    public static String json(Object o) {
        Object w = JSONObject.wrap(o);
        return w == null || w instanceof String ? JSONObject.quote(o == null ? null : o.toString()) : w.toString();
    }
}
