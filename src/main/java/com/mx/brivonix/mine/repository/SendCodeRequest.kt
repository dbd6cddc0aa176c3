package com.mx.brivonix.mine.repository

import com.zm.common.repository.http.okhttp.KueOkHttp.RequestWrapper

/**
 * 手机号登录验证码 - 请求
 */
class SendCodeRequest(private val phoneNumber: String) : (RequestWrapper) -> Unit {
    /**
     * Only sends the phone number; the caller reads the answer (UserInfoRepository.sendCode).
     */
    override fun invoke(wrapper: RequestWrapper) {
        wrapper.apply {
            baseURL = "https://api.example"
            url = "/common/send_code_check"
            data = mapOf("phone" to phoneNumber)
        }
    }
}
