// Stand-in for the maker's ad SDK: the outer layout of a bound ad view (not clickable itself unless allowed).
package com.zm.clean.x.sdk.view.strategy;

import android.content.Context;
import android.widget.FrameLayout;

import com.zm.clean.x.sdk.core.ad.model.AdResponse;

public class AdViewLayout extends FrameLayout {
    private AdResponse adResponse;

    public AdViewLayout(Context context) { super(context); }

    public void setCanClick(boolean canClick) { setClickable(canClick); }

    public void setAdResponse(AdResponse response) { adResponse = response; }

    public AdResponse getAdResponse() { return adResponse; }
}
