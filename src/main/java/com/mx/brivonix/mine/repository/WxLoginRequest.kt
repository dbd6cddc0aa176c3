/*
 * Logs in with WeChat credentials and branches on the server's error code. Code 1000 posts a
 * placeholder user flagged need_bind_phone and signals false on BooleanEventBus. Code 0 stores the
 * parsed user, signals true and posts it, then either starts withdraw binding through the
 * repository or records the open id and posts a WxLoginEntity. Other codes and the catch callback
 * only toast.
 */
package com.mx.brivonix.mine.repository

import com.mx.brivonix.mine.service.MineService
import com.zm.common.repository.http.okhttp.KueOkHttp.RequestWrapper
import com.zm.common.util.LogUtils
import com.zm.common.util.ToastUtils
import configs.Constants
import configs.getErrorCode
import configs.getErrorMessage
import configs.get
import data.UserInfoEntity
import data.WxLoginEntity
import livedata.UserLiveData
import selviria.ad.eventbus.BooleanEventBus
import selviria.ad.eventbus.WxLoginEventBus
import selviria.ad.util.LoginUtils

/**
 * 微信登录 - 请求
 */
class WxLoginRequest(
    private val repository: UserInfoRepository,
    private val openId: String,
    private val accessToken: String,
    private val unionId: String
) : (RequestWrapper) -> Unit {
    override fun invoke(wrapper: RequestWrapper) {
        wrapper.apply {
            baseURL = "https://api.example"
            url = "/common/login/wx"
            // unionId is not sent; it is only copied into the WxLoginEntity built after a
            // successful login.
            data = mapOf("open_id" to openId, "access_token" to accessToken)
            then {
                if (it.getErrorCode() == 1000) {
                    // Fixed empty and zero values give observers a non-null user whose
                    // need_bind_phone asks for a phone binding.
                    val user = UserInfoEntity("", 0.0f, 0, 0, 0, null, 0, "", null, "")
                    user.need_bind_phone = true
                    repository.liveData.post(user)
                    BooleanEventBus.post(false)
                    ToastUtils.toast("登录失败，${it.getErrorMessage()}")
                } else if (it.getErrorCode() == 0) {
                    try {
                        val user = get(it, UserInfoEntity::class.java)
                        // A deleted account only shows the delete dialog and returns, so neither
                        // event bus nor repository.liveData hears of this login.
                        if (user.deleted == 1) {
                            repository.showDeleteDialog()
                            return@then
                        }
                        LoginUtils.onLoginSuccess()
                        user.online = 1
                        user.loginType = 2
                        user.member = 1
                        MineService.saveUserInfo(user)
                        user.need_bind_phone = false
                        repository.database.userInfoDao().setAllUserOffline()
                        repository.database.userInfoDao().insert(user)
                        //发送登录成功通知
                        BooleanEventBus.post(true)
                        repository.liveData.post(user)
                        UserLiveData.postValue(0)
                        ToastUtils.toast("登录成功")

                        val cacheWxInfo =
                            WxLoginEntity.WxUserEntity(
                                user.head_img,
                                user.token,
                                user.bingWx,
                                user.bingPhone,
                                user.user_name,
                                user.id
                            )
                        // Carries the response's code (0 here), message, open id and union id to
                        // whichever branch below consumes it.
                        val wxLogin = WxLoginEntity(
                            it.getErrorCode(),
                            it.getErrorMessage(),
                            openId,
                            unionId,
                            cacheWxInfo
                        )

                        //没有提现微信时先绑定微信
                        if (user.withdraw_openid.isNullOrEmpty())
                            // An empty or missing withdraw_openid hands the login to
                            // sendToServerForBind; Constants.BIND_WX stays unchanged on this path.
                            repository.sendToServerForBind(openId, accessToken, wxLogin)
                        else {
                            Constants.BIND_WX = openId
                            LogUtils.tag("ZmGameTag").d("已绑定微信登录前回调=$wxLogin")
                            WxLoginEventBus.post(wxLogin)
                        }
                    } catch (e: Exception) {
                        // The try also covers storage, event posts and binding, so any failure
                        // there shows the parse-failure toast, possibly after success was already
                        // posted.
                        e.printStackTrace()
                        ToastUtils.toast("登录失败，数据解析失败")
                    }
                } else {
                    ToastUtils.toast("登录失败，${it.getErrorMessage()}")
                }
            }
            catch {
                ToastUtils.toast("登录失败，服务器异常")
            }
        }
    }
}
