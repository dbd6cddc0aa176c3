/*
 * Stateless singleton that configures the temporary-login request with synch set and no callbacks.
 */
package com.mx.brivonix.mine.repository

import com.zm.common.repository.http.okhttp.KueOkHttp.RequestWrapper

/**
 * 游客登录
 */
object TouristLoginRequest : (RequestWrapper) -> Unit {
    override fun invoke(wrapper: RequestWrapper) {
        wrapper.apply {
            baseURL = "https://api.example"
            url = "/common/login/temp"
            synch = true
        }
    }
}
