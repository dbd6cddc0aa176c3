package com.mx.brivonix.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.mine.R
import com.mx.brivonix.mine.livadata.PhoneLoginFailLiveData
import com.mx.brivonix.mine.repository.UserInfoRepository
import com.zm.common.BaseFragment
import configs.getErrorCode
import configs.getErrorMessage

/** Phone + code login, or WeChat; closes once a user is logged in. */
@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {
    private val repository = UserInfoRepository()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a missing id fail here, at once, rather than later on use.
        fun <T : View> v(id: Int) = view.findViewById<T>(id)!!
        val phone = v<EditText>(R.id.etPhone)
        val code = v<EditText>(R.id.etCode)
        val error = v<TextView>(R.id.tvLoginError)
        // Empty or whitespace-only input shows a toast and gives null, which stops both buttons.
        fun phoneOrRefuse() = phone.text.toString().trim().ifEmpty { null }.also { if (it == null) toast("请输入手机号") }
        v<View>(R.id.btnSendCode).setOnClickListener {
            // Code 0 means the code was sent; otherwise the server's message is shown, or an empty
            // toast when there is none.
            phoneOrRefuse()?.let { p -> repository.sendCode(p) { toast(if (it.getErrorCode() == 0) "验证码已发送" else it.getErrorMessage() ?: "") } }
        }
        v<View>(R.id.btnLogin).setOnClickListener {
            phoneOrRefuse()?.let { repository.phoneLogin(it, code.text.toString().trim()) }
        }
        v<View>(R.id.btnWechat).setOnClickListener { repository.wechatLogin() }
        // Any result with no bind request and no error closes the page.
        repository.liveData.observe(viewLifecycleOwner, Observer {
            when {
                // need_bind_phone is checked before errorCode, so it wins even when an error is
                // set.
                it.need_bind_phone -> error.text = "请先用手机号登录"
                it.errorCode != 0 -> error.text = "登录失败，${it.errorMessage ?: ""}"
                else -> router.back()
            }
        })
        PhoneLoginFailLiveData.instance.value = false // only a login made on this page shows its failure
        PhoneLoginFailLiveData.instance.observe(viewLifecycleOwner, Observer {
            if (it == true) error.text = "登录失败，该账号已注销"
        })
    }
}
