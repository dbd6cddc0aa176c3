package com.mx.brivonix.mine.repository

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import com.zm.common.util.ToastUtils
import configs.Constants
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp
import data.UserInfoEntity
import data.WxLoginEntity
import selviria.ad.eventbus.WxLoginEventBus
import wxsignin.WeChatSignIn

/** The mine module's account calls: each starts one request class. */
class UserInfoRepository {
    /**
     * Callable from worker threads, because postValue hands the value to the main thread. If
     * several posts arrive before it runs, only the last is delivered.
     */
    class UserLive : MutableLiveData<UserInfoEntity>() {
        fun post(user: UserInfoEntity) = postValue(user)
    }

    /**
     * This is a getter, so the helper's instance is looked up on every access instead of being
     * held.
     */
    val database: UserDatabase get() = UserDatabaseHelper.getInstance().userDatabase
    val liveData = UserLive()

    fun touristLogin() = Kue.kue.getHttp().post(TouristLoginRequest)

    /** Sends a login code to [phone]; [answered] gets the server's answer. */
    fun sendCode(phone: String, answered: (HttpResponse) -> Unit) =
        Kue.kue.getHttp().post { SendCodeRequest(phone)(this); then(answered) }

    fun phoneLogin(phone: String, code: String) = Kue.kue.getHttp().post(PhoneLoginRequest(this, phone, code))

    /** Signs in with WeChat, then logs in on the server with the answered credentials. */
    fun wechatLogin() {
        val auth = WeChatSignIn.signIn(BaseApplication.app)
        Kue.kue.getHttp().post(WxLoginRequest(this, auth.openId, auth.accessToken, auth.unionId))
    }

    /** Blocks: binds a WeChat account to the logged-in user; true when the server accepts it. */
    fun bindWx(openId: String, accessToken: String): Boolean {
        val response = Kue.kue.getHttp().post(WxBindRequest(openId, accessToken))
        // A null response also counts as failure. The toast then falls back to the network-error
        // text.
        if (response?.getErrorCode() != 0) {
            ToastUtils.toast("绑定失败，${response?.getErrorMessage() ?: "网络错误"}")
            return false
        }
        // Recorded only after the server has accepted the bind.
        Constants.BIND_WX = openId
        return true
    }

    fun sendToServerForBind(openId: String, accessToken: String, wxLogin: WxLoginEntity) {
        // The event below is posted whatever bindWx returns.
        bindWx(openId, accessToken)
        WxLoginEventBus.post(wxLogin)
    }

    fun loadUserInfo(result: MutableLiveData<UserInfoEntity?>) = Kue.kue.getHttp().post(GetUserInfoRequest(result))

    /** Blocks: submits an invitation code; true when the server accepts it. */
    fun postInvitation(code: String) =
        Kue.kue.getHttp().post(PostRewardWxInvitationRequest(code))?.getErrorCode() == 0

    fun showDeleteDialog() {
        // Posting to the main looper builds the dialog on the UI thread from any caller. When no
        // activity is current, nothing is shown.
        Handler(Looper.getMainLooper()).post {
            AlertDialog.Builder(BaseActivity.getContext() ?: return@post)
                .setTitle("账号已注销")
                .setMessage("该账号已注销，无法登录")
                .setPositiveButton("确定", null)
                .show()
        }
    }
}
