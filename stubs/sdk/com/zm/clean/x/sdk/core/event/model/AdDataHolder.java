// Stand-in for the maker's ad SDK: a record of an ad's exposure/click/error, reported as an event.
package com.zm.clean.x.sdk.core.event.model;

import com.zm.clean.x.sdk.common.runtime.event.AdEvent;
import com.zm.clean.x.sdk.common.runtime.event.EventDispatcher;
import com.zm.clean.x.sdk.core.ad.model.AdResponse;

public class AdDataHolder {
    private final String type;
    private final AdResponse response;
    private final Object payload;

    public AdDataHolder(String type, AdResponse response, Object payload) {
        this.type = type;
        this.response = response;
        this.payload = payload;
    }

    public void report() { EventDispatcher.dispatch(AdEvent.create(type, response, payload)); }
}
