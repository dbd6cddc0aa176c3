/*
 * Handles a web-page request to add a red-rain calendar reminder. It stores the page's JSON
 * payload in the shared ZmX5WebViewHelper.gameJsonObject before any checks, so the stored payload
 * is replaced even when the answer is "0". It then adds the reminder from fields f and f1 and
 * answers "1", or answers "0".
 */
package com.mx.brivonix.mine.component

import com.zm.common.router.KueRouter
import com.zm.common.util.ToastUtils
import selviria.ad.util.MessageToaster
import selviria.ad.tracking.EventTracker
import org.json.JSONObject

/**
 * 红包雨添加日历提醒
 */
fun addRedRainCalendarReminder(t: Any, callback: ZmX5WebView.WVJBResponseCallback<Any?>?) {
    //添加日历提醒
    ZmX5WebViewHelper.gameJsonObject = JSONObject(t.toString())
    // Shown before the payload is validated, so it appears even when the answer is "0".
    MessageToaster.instance.show(
        KueRouter.context,
        "【猜歌精灵】超级红包雨，瓜分100万，每天整点不间断！"
    )
    // A missing key gives "". A JSON null read with getString gives the text "null", which the
    // check below also rejects.
    val f: String = if (ZmX5WebViewHelper.gameJsonObject.has("f")) {
        ZmX5WebViewHelper.gameJsonObject.getString("f")
    } else {
        ""
    }
    val f1: String = if (ZmX5WebViewHelper.gameJsonObject.has("f1")) {
        ZmX5WebViewHelper.gameJsonObject.getString("f1")
    } else {
        ""
    }
    // E.g. {"f":"a","f1":"null"} answers "0" without adding anything.
    if (f.isNotEmpty() && f1.isNotEmpty() && f != "null" && f1 != "null") {
        // If addCalendarRedRain throws, the toast and event are skipped and the page gets "0".
        try {
            ZmX5WebViewHelper.addCalendarRedRain(f, f1)
            ToastUtils.toast("开启红包雨提醒成功")
            EventTracker.track(
                "user_action",
                listOf("null", "redpacketrain_rili_click", "null", "null")
            )
            callback!!.onResult("1")
        } catch (e: Exception) {
            e.printStackTrace()
            callback!!.onResult("0")
        }
    } else {
        callback!!.onResult("0")
    }

}
