// Stand-in for the maker's ad SDK's event bus: hands each event to every registered listener.
package com.zm.clean.x.sdk.common.runtime.event;

import com.zm.clean.x.sdk.client.AdListeneable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher {
    private static final List<AdListeneable> LISTENERS = new CopyOnWriteArrayList<>();

    public static void register(AdListeneable listener) { LISTENERS.add(listener); }

    public static void unregister(AdListeneable listener) { LISTENERS.remove(listener); }

    public static void dispatch(AdEvent event) {
        for (AdListeneable l : LISTENERS) l.onEvent(event);
    }
}
