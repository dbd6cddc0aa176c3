/*
 * Coroutine body, built with the bridge payload and callback, that reads a "phone" field and opens
 * the system dialer prefilled with that number. It answers "1" whether or not a number was
 * present.
 */
package com.mx.brivonix.mine.component

import android.content.Intent
import android.net.Uri
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.router.KueRouter
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class X5PhoneDialHandler(
    val rxPermissions: RxPermissions,
    val t: Any,
    val wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // This overwrites the shared helper's gameJsonObject. Invalid JSON throws out of invoke
        // before any reply is sent.
        ZmX5WebViewHelper.gameJsonObject = JSONObject(t.toString())
        var phone = ""
        if (ZmX5WebViewHelper.gameJsonObject.has("phone")) {
            phone = ZmX5WebViewHelper.gameJsonObject.getString("phone")
        }
        if (phone.length > 0) {
            val callIntent = Intent()
            // ACTION_DIAL only fills in the dialer; the user still places the call.
            callIntent.setAction(Intent.ACTION_DIAL).data = Uri.parse("tel:$phone")
            // NEW_TASK is required when the starting context is not an Activity.
            callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            KueRouter.context?.startActivity(callIntent)
        }
        wvjbResponseCallback.onResult("1")

    }


}
