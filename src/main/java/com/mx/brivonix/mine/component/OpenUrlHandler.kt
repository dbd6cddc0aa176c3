package com.mx.brivonix.mine.component

import android.content.Intent

import com.zm.common.router.KueRouter

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView.WVJBHandler
import wendu.webviewjavascriptbridge.WVJBWebView.WVJBResponseCallback

object OpenUrlHandler : WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBResponseCallback<Any>) {
        val jsonObj = JSONObject(data.toString())
        if (jsonObj.has("url")) {
            val url = jsonObj.getString("url")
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
}
