// Stand-in for the maker's ad SDK (com.zm.clean.x.sdk, private): a listener of the events ad handlers dispatch.
package com.zm.clean.x.sdk.client;

import com.zm.clean.x.sdk.common.runtime.event.AdEvent;

public interface AdListeneable {
    void onEvent(AdEvent event);
}
