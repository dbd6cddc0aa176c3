/*
 * Reads phone from the JSON payload, opens the system dialer with a tel: URI when it is non-empty,
 * and answers "1" to the bridge callback.
 */
package com.mx.brivonix.mine.component

import android.content.Intent
import android.net.Uri
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.router.KueRouter
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class PhoneDialHandler(
    private val rxPermissions: RxPermissions,
    private val data: Any,
    private val callback: WVJBWebView.WVJBResponseCallback<Any>
) {

    fun dial() {
        // Overwrites the shared WVJBWebViewHelper.gameJsonObject, the same field GameResultHandler
        // fills with a game result.
        WVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
        val phone = if (WVJBWebViewHelper.gameJsonObject.has("phone")) {
            WVJBWebViewHelper.gameJsonObject.getString("phone")
        } else ""

        if (phone.isNotEmpty()) {
            val phoneIntent = Intent().setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phone"))
            phoneIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // If KueRouter.context is null, nothing is started, yet "1" is still sent.
            KueRouter.context?.startActivity(phoneIntent)
        }
        callback.onResult("1")
    }

}
