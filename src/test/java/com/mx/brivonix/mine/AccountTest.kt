package com.mx.brivonix.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mx.brivonix.mine.component.LoginFragment
import com.mx.brivonix.mine.livadata.PhoneLoginFailLiveData
import com.mx.brivonix.mine.repository.GameRepository
import com.mx.brivonix.mine.repository.UserDatabaseHelper
import com.mx.brivonix.mine.repository.UserInfoRepository
import com.mx.dorvara.viewmodule.MainViewModel
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import configs.Constants
import configs.TokenHelper
import data.UserInfoEntity
import data.WxLoginEntity
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import selviria.ad.eventbus.BooleanEventBus
import selviria.ad.eventbus.WxLoginEventBus
import server.ApiServer
import service.IMineService
import utils.await
import wxsignin.WeChatSignIn

/** Tourist, WeChat and phone login, bind, user info, invitation, game coins. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = UserDatabaseHelper.getInstance().userDatabase.userInfoDao()
    private val service get() = KueRouter.service("/mine/service") as IMineService
    private val events = ArrayList<Any>()
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle() = registry
    }

    @Before
    fun setUp() {
        ApiServer.start()
        UserDatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        BooleanEventBus.observe(owner, Observer { events += it })
        WxLoginEventBus.observe(owner, Observer { events += it })
    }

    private fun coins() = ApiServer.userByToken(TokenHelper.getToken(app))!!["coin"] as Int

    @Test
    fun touristLoginStoresTokenAndOnlineUser() {
        assertTrue(service.initUserTemp())
        val user = dao.getOnlineUser()!!
        assertEquals("Bearer ${user.token}", TokenHelper.getToken(app))
        assertEquals(user.id, ApiServer.userByToken(user.token)!!["id"])
        assertEquals(user.id.toString(), Constants.UID)
    }

    @Test
    fun wechatLoginBindsFirstWithoutWithdrawOpenid() {
        val openId = WeChatSignIn.signIn(app).openId
        ApiServer.addWxUser(openId, withdrawOpenid = null)
        val binds = ApiServer.count("/common/bind/wx")
        val repository = UserInfoRepository()
        repository.wechatLogin()
        val login = await { events.filterIsInstance<WxLoginEntity>().firstOrNull() }
        val user = repository.liveData.value!!
        assertEquals(openId, login.openId)
        assertEquals(listOf(1, 2), listOf(user.online, user.loginType))
        assertEquals(user.id, dao.getOnlineUser()!!.id)
        assertEquals(binds + 1, ApiServer.count("/common/bind/wx"))
        assertEquals(openId, ApiServer.userByToken(user.token)!!["withdraw_openid"])
        assertEquals(openId, Constants.BIND_WX)

        repository.wechatLogin()
        await { events.filterIsInstance<WxLoginEntity>().getOrNull(1) }
        assertEquals(binds + 1, ApiServer.count("/common/bind/wx"))
        assertTrue(events.contains(true))
    }

    @Test
    fun wechatLoginNeedsPhoneOrRefusesDeletedAccount() {
        val openId = WeChatSignIn.signIn(app).openId
        ApiServer.addWxUser(openId, needBindPhone = true)
        val repository = UserInfoRepository()
        repository.wechatLogin()
        assertTrue(await { repository.liveData.value }.need_bind_phone)
        assertEquals(false, await { events.firstOrNull() })
        assertNull(dao.getOnlineUser())

        Robolectric.buildActivity(BaseActivity::class.java).setup()
        ApiServer.addWxUser(openId, deleted = true)
        val again = UserInfoRepository()
        again.wechatLogin()
        assertTrue(await { ShadowAlertDialog.getLatestAlertDialog() }.isShowing)
        assertNull(again.liveData.value)
        assertNull(dao.getOnlineUser())
    }

    @Test
    fun loginPageRefusesEmptyPhoneShowsFailureAndClosesOnLogin() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = LoginFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        fun <T : View> v(id: Int) = page.requireView().findViewById<T>(id)
        val sent = ApiServer.count("/common/send_code_check")
        val logins = ApiServer.count("/common/login/phone")
        v<View>(R.id.btnSendCode).performClick()
        v<View>(R.id.btnLogin).performClick()
        val phone = "13800138000"
        v<EditText>(R.id.etPhone).setText(phone)
        v<View>(R.id.btnSendCode).performClick()
        val code = await { ApiServer.sentCode(phone) }
        assertEquals("验证码已发送", await { ShadowToast.getTextOfLatestToast().takeIf { it != "请输入手机号" } })
        assertEquals(sent + 1, ApiServer.count("/common/send_code_check"))
        assertEquals(logins, ApiServer.count("/common/login/phone"))

        v<EditText>(R.id.etCode).setText(if (code == "000000") "111111" else "000000")
        v<View>(R.id.btnLogin).performClick()
        await { v<TextView>(R.id.tvLoginError).text.toString().ifEmpty { null } }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertFalse(events.contains(true))

        v<EditText>(R.id.etCode).setText(code)
        v<View>(R.id.btnLogin).performClick()
        await { activity.isFinishing.takeIf { it } }
        assertEquals(phone, dao.getOnlineUser()!!.bingPhone)
        assertTrue(await { events.contains(true).takeIf { it } })
    }

    @Test
    fun loginPageShowsOnlyItsOwnFailureAndTheServersAnswerToSend() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fun open() = LoginFragment().also { activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commitNow() }
        fun <T : View> LoginFragment.v(id: Int) = requireView().findViewById<T>(id)
        open().run {
            PhoneLoginFailLiveData.instance.postValue(true) // a login with a deleted account
            assertEquals("登录失败，该账号已注销", await { v<TextView>(R.id.tvLoginError).text.toString().ifEmpty { null } })
        }
        open().run {
            assertEquals("", v<TextView>(R.id.tvLoginError).text.toString())
            v<EditText>(R.id.etPhone).setText("12345")
            v<View>(R.id.btnSendCode).performClick()
            assertEquals("手机号格式错误", await { ShadowToast.getTextOfLatestToast() })
        }
    }

    @Test
    fun restartKeepsTheSignedInUser() {
        service.initUserTemp()
        val id = dao.getOnlineUser()!!.id
        val refreshes = ApiServer.count("/common/refresh")
        MainViewModel().initData()
        await { (ApiServer.count("/common/refresh") > refreshes).takeIf { it } }
        val result = MutableLiveData<UserInfoEntity?>()
        UserInfoRepository().loadUserInfo(result)
        assertEquals(id, await { result.value }.id)
    }

    @Test
    fun userInfoLoadPostsUserOrNull() {
        service.initUserTemp()
        val result = MutableLiveData<UserInfoEntity?>()
        UserInfoRepository().loadUserInfo(result)
        assertEquals(dao.getOnlineUser()!!.id, await { result.value }.id)
        TokenHelper.saveToken(app, "unknown")
        UserInfoRepository().loadUserInfo(result)
        await { if (result.value == null) true else null }
    }

    @Test
    fun invitationCodeAcceptedOnce() {
        service.initUserTemp()
        val inviter = dao.getOnlineUser()!!
        service.initUserTemp()
        val repository = UserInfoRepository()
        assertTrue(repository.postInvitation(inviter.inviteCode!!))
        assertFalse(repository.postInvitation(inviter.inviteCode!!))
        assertEquals(inviter.id, ApiServer.userByToken(TokenHelper.getToken(app))!!["invited_by"])
    }

    @Test
    fun gameCallsReturnServerCoinsAndRaiseBalance() {
        service.initUserTemp()
        val calls = listOf<() -> Int>(
            { GameRepository.winCoin(1)!!.coin }, { GameRepository.winDoubleCoin(1)!!.coin },
            { GameRepository.jumpCoin(2)!!.coin }, { GameRepository.jumpDoubleCoin(2)!!.coin },
            { JSONObject(GameRepository.fankuaiWin(3)!!).getInt("coin") },
            { JSONObject(GameRepository.fankuaiAdView(3)!!).getInt("coin") },
            { if (GameRepository.setWidgetToHome()) 100 else 0 })
        for (call in calls) {
            val before = coins()
            val got = call()
            assertTrue(got > 0)
            assertEquals(before + got, coins())
        }
        assertFalse(GameRepository.setWidgetToHome())
        assertEquals(dao.getOnlineUser()!!.inviteCode, GameRepository.getShareQrcode()!!.invitation_code)
    }
}
