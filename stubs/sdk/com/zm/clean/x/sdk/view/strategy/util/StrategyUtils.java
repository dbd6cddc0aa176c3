// Stand-in for the maker's ad SDK's strategy helpers: logs the click of a bound ad.
package com.zm.clean.x.sdk.view.strategy.util;

import com.zm.clean.x.sdk.common.log.AdLog;
import com.zm.clean.x.sdk.view.strategy.StrategyBase;

public final class StrategyUtils {
    public static void onAdClicked(StrategyBase strategy) {
        if (strategy != null && !strategy.isRecycled()) AdLog.d("STRATEGY", "clicked " + strategy.describe());
    }
}
