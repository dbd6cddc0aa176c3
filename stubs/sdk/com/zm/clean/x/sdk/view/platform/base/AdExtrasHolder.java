// Stand-in for the maker's ad SDK: the extras map of one ad.
package com.zm.clean.x.sdk.view.platform.base;

import com.zm.clean.x.sdk.client.AdExtras;

import java.util.HashMap;
import java.util.Map;

public class AdExtrasHolder implements AdExtras {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) { values.put(key, value); }

    public Object get(String key) { return values.get(key); }
}
