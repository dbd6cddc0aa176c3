/*
 * Stores a string "key"/"value" pair from the page's JSON into the SharedPreferences returned by
 * getSp(), answering "1" once apply() has queued the write. Bad JSON or a missing key or value
 * throws; the exception is printed and the page gets "0".
 */
package com.mx.brivonix.mine.component

import com.zm.common.Kue

import configs.getSp

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

object SaveSpHandler : WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBResponseCallback<Any>) {
        try {
            val jsonObj = JSONObject(data.toString())
            Kue.kue.getSp().edit().run {
                this.putString(jsonObj.getString("key"), jsonObj.getString("value"))
                apply()
            }
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
