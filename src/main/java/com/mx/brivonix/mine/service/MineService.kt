package com.mx.brivonix.mine.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.mine.repository.UserInfoRepository
import com.zm.common.BaseApplication
import com.zm.common.util.LogUtils
import configs.Constants
import configs.TokenHelper
import configs.get
import configs.getErrorCode
import data.UserInfoEntity
import service.IMineService
import wxsignin.WeChatSignIn
import kotlin.concurrent.thread

/**
 * Registered with ARouter under this path as the IMineService implementation.
 */
@Route(path = "/mine/service")
class MineService : IMineService {
    private val repository = UserInfoRepository()

    override fun init(context: Context?) {}

    /**
     * Blocking tourist login. On success the user is stored and its token and uid are saved. Any
     * exception gives false.
     */
    override fun initUserTemp(): Boolean = try {
        val response = repository.touristLogin()
        if (response?.getErrorCode() == 0) {
            val user = get(response, UserInfoEntity::class.java)
            // Set online and inserted after all others are set offline, so the new user is the one
            // left online.
            user.online = 1
            repository.database.userInfoDao().setAllUserOffline()
            repository.database.userInfoDao().insert(user)
            saveUserInfo(user)
            true
        } else false
    } catch (e: Exception) {
        LogUtils.tag("MineService").e("tourist login failed: $e")
        false
    }

    override fun wechatLogin() = repository.wechatLogin()

    override fun wechatBind(data: String) {
        LogUtils.tag("MineService").d("wechatBind $data")
        // A new thread, because sign-in and bindWx run on the calling thread. data is only logged.
        thread {
            val auth = WeChatSignIn.signIn(BaseApplication.app)
            repository.bindWx(auth.openId, auth.accessToken)
        }
    }

    companion object {
        fun saveUserInfo(user: UserInfoEntity) {
            TokenHelper.saveToken(BaseApplication.app, user.token)
            // The numeric id is kept as a string, e.g. 42 becomes "42".
            Constants.UID = user.id.toString()
        }
    }
}
