// Stand-in for the maker's ad SDK: extra values of a loaded ad.
package com.zm.clean.x.sdk.client;

public interface AdExtras {
    Object get(String key);
}
