package com.mx.brivonix.mine.component

import android.content.Intent
import android.net.Uri
import com.zm.common.router.KueRouter
import org.json.JSONObject

/**
 * 打开url处理器
 */
object OpenUrlHandler : ZmX5WebView.WVJBHandler<Any, Any> {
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
