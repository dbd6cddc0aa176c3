/*
 * Opens the system dialer with the phone value from the source's JSON payload, then answers "1" to
 * the source's callback.
 */
package com.mx.brivonix.mine.component

import android.content.Intent
import android.net.Uri
import com.zm.common.router.KueRouter
import org.json.JSONObject

class PhoneDialFromSource(private val source: PhoneDialSource) {

    fun dial() {
        WVJBWebViewHelper.gameJsonObject = JSONObject(source.data.toString())
        val phone = if (WVJBWebViewHelper.gameJsonObject.has("phone")) {
            WVJBWebViewHelper.gameJsonObject.getString("phone")
        } else ""

        // A payload without phone, or with an empty one, skips the dialer but still answers "1".
        if (phone.isNotEmpty()) {
            val phoneIntent = Intent().setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phone"))
            phoneIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            KueRouter.context?.startActivity(phoneIntent)
        }
        source.callback.onResult("1")
    }

}
