// Stand-in for the maker's ad SDK's debug wrapper; this is no debug build, so ads pass unchanged.
package com.zm.clean.x.sdk.debug;

import com.zm.clean.x.sdk.client.NativeAdData;

public final class DebugAdWrapper {
    public static NativeAdData wrap(NativeAdData data) { return data; }
}
