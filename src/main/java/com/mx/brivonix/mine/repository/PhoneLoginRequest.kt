/*
 * Logs in with a phone number and verification code, then branches on the server's error code. On
 * code 0 a non-deleted user is stamped as member, online and phone login, stored, saved through
 * MineService and announced. Any other code produces a blank user carrying the error. Both
 * outcomes reach repository.liveData, but a deleted account, a thrown exception or the catch
 * callback end without posting anything there.
 */
package com.mx.brivonix.mine.repository

import com.mx.brivonix.mine.livadata.PhoneLoginFailLiveData
import com.mx.brivonix.mine.service.MineService
import com.umeng.analytics.MobclickAgent
import com.zm.common.repository.http.okhttp.KueOkHttp.RequestWrapper
import com.zm.common.util.ToastUtils
import configs.get
import configs.getErrorCode
import configs.getErrorMessage
import data.UserInfoEntity
import livedata.UserLiveData
import selviria.ad.eventbus.BooleanEventBus
import selviria.ad.tracking.EventTracker
import selviria.ad.util.LoginUtils

/**
 * 手机号登录 - 请求
 */
class PhoneLoginRequest(
    private val repository: UserInfoRepository,
    private val phoneNumber: String,
    private val safeCode: String
) : (RequestWrapper) -> Unit {
    override fun invoke(wrapper: RequestWrapper) {
        wrapper.apply {
            baseURL = "https://api.example"
            url = "/common/login/phone"
            data = mapOf("phone" to phoneNumber, "code" to safeCode)
            then {
                try {
                    var user: UserInfoEntity
                    if (it.getErrorCode() == 0) {
                        user = get(it, UserInfoEntity::class.java)
                        // A deleted account flags PhoneLoginFailLiveData and shows the delete
                        // dialog, then returns before login success, storage and the liveData
                        // post.
                        if (user.deleted == 1) {
                            PhoneLoginFailLiveData.instance.postValue(true)
                            repository.showDeleteDialog()
                            return@then
                        }
                        LoginUtils.onLoginSuccess()
                        user.member = 1
                        user.online = 1
                        user.loginType = 1
                        // The offline reset runs before the insert, so it cannot clear the online
                        // = 1 just set on the new row.
                        repository.database.userInfoDao().setAllUserOffline()
                        repository.database.userInfoDao().insert(user)
                        MineService.saveUserInfo(user)
                        MobclickAgent.onProfileSignIn(user.id.toString())
                        EventTracker.track(
                            "user_action",
                            listOf("null", "Login_phone_success", "null", "null")
                        )
                        ToastUtils.toast("登录成功")
                    } else {
                        // A blank entity is built so observers still get the error, e.g. code 1001
                        // posts a blank user whose errorCode is 1001.
                        user = UserInfoEntity()
                        EventTracker.track(
                            "user_action",
                            listOf("null", "Login_phone_fail", "null", "null")
                        )
                        ToastUtils.toast("登录失败，${it.getErrorMessage()}")
                    }
                    user.errorCode = it.getErrorCode()
                    user.errorMessage = it.getErrorMessage()
                    repository.liveData.post(user)
                    // Only code 0 reaches here with a populated user, so these notifications fire
                    // only for a real login.
                    if (user.errorCode == 0) {
                        UserLiveData.postValue(0)
                        //发送登录成功通知
                        BooleanEventBus.post(true)
                    }
                } catch (e: Exception) {
                    // Exceptions are only printed; no toast or liveData post follows.
                    e.printStackTrace()
                }
            }
            catch {
                it.printStackTrace()
                ToastUtils.toast("登录失败，网络错误")
            }
        }
    }
}
