// Stand-in for the maker's ad SDK: the activity an ad shows in (the request's own context when it is one).
package com.zm.clean.x.sdk.client;

import android.app.Activity;
import android.content.Context;

public final class AdClientContext {
    public static Activity getActivity(AdRequest request, Activity fallback) {
        Context context = request == null ? null : request.getContext();
        return context instanceof Activity ? (Activity) context : fallback;
    }
}
