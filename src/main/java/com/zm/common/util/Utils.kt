package com.zm.common.util

import android.content.res.Resources
import android.graphics.Outline
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Toast
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs tasks on the main thread. */
class AndroidExecutor : Executor {
    /**
     * Bound to the main looper, so every command runs on the UI thread whichever thread calls
     * execute.
     */
    private val handler = Handler(Looper.getMainLooper())
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

object ToastUtils {
    /** Shows [text] as a short toast, from any thread. */
    fun toast(text: String) {
        val show = Runnable { Toast.makeText(BaseApplication.app, text, Toast.LENGTH_SHORT).show() }
        // On the main thread the toast shows at once; from any other thread it is posted, so it
        // appears a little later.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }
}

object ZMThreadUtils {
    /**
     * One worker thread, so delayed blocks run one after another and never in parallel.
     */
    private val worker = Executors.newSingleThreadScheduledExecutor()

    fun runDelayInSubThread(delayMs: Long, block: () -> Unit) {
        worker.schedule(block, delayMs, TimeUnit.MILLISECONDS)
    }
}

object ScreenUtils {
    /**
     * dp times the system density, e.g. 16dp at density 2.75 gives 44px.
     */
    fun dpToPx(dp: Float) = dp * Resources.getSystem().displayMetrics.density
}

object LayoutUtils {
    /** Clips [view] to a rectangle with rounded corners. */
    fun setClipViewCornerRadius(view: View, radius: Int) {
        view.outlineProvider = object : ViewOutlineProvider() {
            // Reads the view's size each time the outline is asked for, so the rounding follows
            // later resizes.
            override fun getOutline(v: View, outline: Outline) = outline.setRoundRect(0, 0, v.width, v.height, radius.toFloat())
        }
        // Without this the outline only shapes the shadow and the content is not clipped.
        view.clipToOutline = true
    }
}

object NotchScreenUtils {
    /** Whether the current activity's window has a display cutout. */
    fun hasNotchScreen() = BaseActivity.getContext()?.window?.decorView?.rootWindowInsets?.displayCutout != null
}
