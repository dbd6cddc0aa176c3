// Stand-in for the maker's ad SDK: base of the strategy objects of bound ad views.
package com.zm.clean.x.sdk.view.strategy;

public abstract class StrategyBase implements StrategyCallback {
    protected boolean isRecycled;
    protected AdViewLayout adViewLayout;

    public void setAdViewLayout(AdViewLayout layout) { adViewLayout = layout; }

    public boolean isRecycled() { return isRecycled; }

    public boolean recycle() {
        isRecycled = true;
        adViewLayout = null;
        return true;
    }
}
