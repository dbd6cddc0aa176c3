package com.zm.common

import android.app.Activity
import android.view.WindowManager

object ImmersiveModeUtil {
    /**
     * The mask limits the change to the fullscreen flag. Other window flags stay as they are.
     */
    fun requestFullScreen(activity: Activity) =
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}
