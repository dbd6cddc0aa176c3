// Stand-in for the aggregation ad SDK's feed list listener.
package com.zm.clean.x.sdk.client.feedlist;

import com.zm.clean.x.sdk.client.AdError;
import java.util.List;

public interface FeedListAdListener {
    void onAdError(AdError error);
    void onADExposed(AdView view);
    void onVideoStart();
    void onVideoPause();
    void onAdClicked(AdView view);
    void onAdDismissed(AdView view);
    void onVideoLoad();
    void onAdLoaded(List<AdView> views);
}
