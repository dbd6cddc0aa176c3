// Stand-in for the maker's ad SDK's logger (to logcat).
package com.zm.clean.x.sdk.common.log;

import android.util.Log;

public final class AdLog {
    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void log(String tag, String format, Object... args) { d(tag, String.format(format, args)); }

    public static void debugFormat(String tag, String format, Object... args) { log(tag, format, args); }
}
