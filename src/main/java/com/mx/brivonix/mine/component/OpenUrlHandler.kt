/*
 * Opens a URL sent by a web page, through two bridge interfaces. The WVJBWebView version reads
 * "url" from the JSON payload and routes it inside the app. The customer-service chat address
 * opens CustomerServiceActivity, other http(s) links open the task web page, and anything else is
 * taken as a path on the app's H5 host. A payload without "url" does nothing. The ZmX5WebView
 * version hands the url to the system with ACTION_VIEW.
 */
package com.mx.brivonix.mine.component

import android.content.Intent
import android.net.Uri

import com.zm.common.router.KueRouter

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

object OpenUrlHandler : WVJBHandler<Any, Any>, ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBResponseCallback<Any>) {
        val jsonObj = JSONObject(data.toString())
        if (jsonObj.has("url")) {
            val url = jsonObj.getString("url")
            // The "http" prefix also covers https links; a relative value such as "/help" is
            // appended to the fixed H5 host before being pushed.
            if (url.startsWith("http")) {
                if (url.startsWith("https://ykf-webchat.7moor.com")) {
                    val intent = Intent(KueRouter.context, CustomerServiceActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("no_bar", false)
                    KueRouter.context?.startActivity(intent)
                } else
                    KueRouter.push("/module_task/page", mapOf("url" to url))
            } else {
                KueRouter.push(
                    "/module_task/page",
                    mapOf("url" to "https://h5.example${url}")
                )
            }
        }
    }

    /** X5 pages: opens the url in the browser. */
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        val json = data!!.toString()
        val obj = JSONObject(json)
        val url = obj.getString("url")
        if (url.isNotEmpty() && obj.has("url")) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            KueRouter.context?.also {
                it.startActivity(intent)
            }
        }
    }
}
