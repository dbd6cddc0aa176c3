/*
 * Saves one string pair sent by the web page into the preferences returned by Kue.kue.getSp(). It
 * answers "1" when the write is queued and "0" on any failure.
 */
package com.mx.brivonix.mine.component

import com.mx.brivonix.mine.component.ZmX5WebView.WVJBHandler
import com.mx.brivonix.mine.component.ZmX5WebView.WVJBResponseCallback
import com.zm.common.Kue
import configs.getSp
import org.json.JSONObject

/** **********************************************************************************
 *存储
 */
object X5SaveSpHandler : WVJBHandler<Any?, Any?> {
    override fun handler(data: Any?, responseCallback: WVJBResponseCallback<Any?>) {
        try {
            // The payload must be a JSON object with string fields "key" and "value". For example,
            // {"key":"a","value":"b"} stores a=b. Non-JSON input or a missing field throws and
            // gets "0".
            JSONObject(data.toString()).apply {
                val editor = Kue.kue.getSp().edit()
                editor.putString(
                    getString("key"), getString(
                        "value"
                    )
                )
                // apply() commits to memory at once and writes to disk in the background, so "1"
                // does not mean the value is on disk yet.
                editor.apply()
                responseCallback.onResult("1")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            responseCallback.onResult("0")
        }
    }
}
