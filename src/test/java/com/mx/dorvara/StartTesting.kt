package com.mx.dorvara

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Runs the main looper (and lets the app's threads work) until [done] holds or [ms] of real time pass. */
fun until(ms: Long = 10000, done: () -> Boolean): Boolean {
    // The deadline is in real time, not looper time.
    val end = System.currentTimeMillis() + ms
    while (!done()) {
        if (System.currentTimeMillis() > end) return false
        // Each round moves the looper clock 100 ms; the sleep lets background threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
    return true
}

fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Null unless the latest dialog is still showing.
 */
fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

fun Dialog.tap(id: Int) {
    findViewById<View>(id).performClick()
}

/** ARouter keeps the first test's Application (it is initialised once per JVM): point it at this test's one. */
fun arouterOnThisApp() = ReflectionHelpers.setStaticField(
    Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", RuntimeEnvironment.getApplication())

fun nextStarted(): Intent? {
    var i: Intent? = null
    // Polls because the start may come from background work; gives null after 10 s.
    until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { i = it } != null }
    return i
}
