// Stand-in for the maker's ad SDK: an event an ad handler dispatches ("loaded", "error", ...) for a response.
package com.zm.clean.x.sdk.common.runtime.event;

import com.zm.clean.x.sdk.core.ad.model.AdResponse;

public final class AdEvent {
    private final String type;
    private final AdResponse response;
    private final Object payload;

    private AdEvent(String type, AdResponse response, Object payload) {
        this.type = type;
        this.response = response;
        this.payload = payload;
    }

    public static AdEvent create(String type, AdResponse response, Object payload) { return new AdEvent(type, response, payload); }

    public String getType() { return type; }

    public AdResponse getResponse() { return response; }

    public Object getPayload() { return payload; }
}
