/*
 * Bridge handler that opens the page named by the payload's "url". Relative paths go to the in-app
 * page route under a fixed host. One customer-service chat prefix opens a dedicated activity.
 * Other absolute addresses go to the in-app page route unchanged.
 */
package com.mx.brivonix.mine.component

import android.content.Intent
import com.zm.common.router.KueRouter
import org.json.JSONException
import org.json.JSONObject

object X5GoWebViewPageHandler : ZmX5WebView.WVJBHandler<Any, Any?> {

    @Throws(JSONException::class)
    override fun handler(t: Any, wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any?>) {
        // Input that is not JSON throws out of handler. A payload without "url" does nothing.
        val obj: JSONObject = JSONObject(t.toString())
        val url: String
        if (obj.has("url")) {
            url = obj.getString("url")
            // "http" also matches "https". A path such as "/a" becomes the fixed host followed by
            // "/a".
            if (!url.startsWith("http")) {
                KueRouter.push("/module_task/page", mapOf("url" to "https://h5.example$url"))
                return
            }
            when {
                url.startsWith("https://ykf-webchat.7moor.com") -> {
                    val intent = Intent(KueRouter.context,CustomerServiceActivity::class.java)
                    intent.putExtra("url",url)
                    intent.putExtra("no_bar",false)
                    KueRouter.context?.startActivity(intent)
                }
                else -> KueRouter.push("/module_task/page", mapOf("url" to url))
            }
        }
    }


}
