// Stand-in for the maker's ad SDK's task scheduler: delayed tasks on the main looper.
package com.zm.clean.x.sdk.common.runtime;

import android.os.Handler;
import android.os.Looper;

public final class TaskScheduler {
    private static Handler handler;

    private static synchronized Handler main() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public static void postDelayed(Runnable task, long delayMs) { main().postDelayed(task, delayMs); }

    public static void removeCallbacks(Runnable task) { main().removeCallbacks(task); }
}
