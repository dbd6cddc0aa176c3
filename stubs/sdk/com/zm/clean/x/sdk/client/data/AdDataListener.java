// Stand-in for the maker's ad SDK: the listener given with BindParameters.
package com.zm.clean.x.sdk.client.data;

import com.zm.clean.x.sdk.client.AdError;

public interface AdDataListener {
    void onADClicked();

    void onADExposed();

    void onAdError(AdError error);
}
