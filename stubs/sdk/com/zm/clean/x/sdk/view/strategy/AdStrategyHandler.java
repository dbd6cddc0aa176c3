// Stand-in for the maker's ad SDK's strategy handler of a bound ad view: renders a strategy when set up.
package com.zm.clean.x.sdk.view.strategy;

public class AdStrategyHandler {
    public void apply(StrategyBase strategy, boolean init) {
        if (init && !strategy.isRecycled()) strategy.render();
    }
}
