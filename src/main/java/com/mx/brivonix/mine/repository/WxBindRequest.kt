/*
 * Configures the request that binds a WeChat account by open id and access token, sending type 2,
 * with synch set.
 */
package com.mx.brivonix.mine.repository

import com.zm.common.repository.http.okhttp.KueOkHttp.RequestWrapper

/**
 * 绑定微信 - 请求
 */
class WxBindRequest(private val openId: String, private val accessToken: String) :
    (RequestWrapper) -> Unit {
    override fun invoke(wrapper: RequestWrapper) {
        wrapper.apply {
            baseURL = "https://api.example"
            url = "/common/bind/wx"
            synch = true
            data = mapOf("open_id" to openId, "access_token" to accessToken, "type" to 2)
        }
    }
}
