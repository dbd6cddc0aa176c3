// Stand-in for the maker's ad SDK's single-request coordinator: per GDT slot, only the newest registered
// request may deliver; registering one blocks the one before it.
package com.zm.clean.x.sdk.view.ads.gdt.control;

import com.zm.clean.x.sdk.client.AdRequest;

import java.util.HashMap;
import java.util.Map;

public final class RequestCoordinator {
    public static int BLOCKED_ERROR_CODE = 60008;
    public static String BLOCKED_ERROR_MESSAGE = "单请求模式下已有新请求，本次结果被拦截";
    private static final RequestCoordinator INSTANCE = new RequestCoordinator();
    private final Map<String, Callback> current = new HashMap<>();

    public interface Callback {
        void onBlock();

        void onUnblock();

        AdRequest getAdRequest();
    }

    public static RequestCoordinator getInstance() { return INSTANCE; }

    public synchronized void register(String slotId, Callback callback) {
        Callback previous = current.put(slotId, callback);
        if (previous != null && previous != callback) previous.onBlock();
        callback.onUnblock();
    }
}
