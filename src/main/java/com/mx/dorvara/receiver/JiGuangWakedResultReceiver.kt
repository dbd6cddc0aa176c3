/*
 * Handles a JPush wake callback: after the base handling it logs and tracks a wake event carrying
 * the wake type, then sets Constants.TYPE to "2" and tracks it, but only while TYPE is still null
 * or empty.
 */
package com.mx.dorvara.receiver

import android.content.Context
import android.util.Log
import cn.jpush.android.service.WakedResultReceiver
import configs.Constants
import selviria.ad.tracking.EventTracker

class JiGuangWakedResultReceiver : WakedResultReceiver() {
    override fun onWake(context: Context?, wakeType: Int) {
        super.onWake(context, wakeType)
        Log.d("JiGuangWake", "JiGuangWakedResultReceiver onWake")
        EventTracker.track("user_action", listOf("jg", "wake_success", "null", "null", wakeType.toString()))

        if(Constants.TYPE.isNullOrEmpty()){
            Constants.TYPE = "2"
            EventTracker.track("l", listOf(Constants.TYPE))
        }
    }
}
