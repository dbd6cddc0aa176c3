package com.zm.common

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.mx.brivonix.mine.repository.GetUserInfoRequest
import com.zm.common.repository.http.okhttp.HttpResponse
import configs.TokenHelper
import configs.get
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp
import data.UserInfoEntity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KueOkHttpTest {
    private lateinit var base: String

    @Before
    fun start() {
        base = ApiServer.start()
        // Each test starts with no token saved.
        TokenHelper.saveToken(BaseApplication.app, "")
    }

    @After
    fun restore() {
        // networkFailureReachesCatch points api.base at a dead port, so it is restored after every
        // test.
        System.setProperty("api.base", base)
    }

    @Test
    fun syncPostAndGetReachApiBaseWithToken() {
        val user = Kue.kue.getHttp().post {
            // This baseURL is not where the request goes: the token it returns is known to
            // ApiServer below.
            baseURL = "https://api.example"
            url = "/common/login/temp"
            synch = true
        }!!.get(UserInfoEntity::class.java)!!
        TokenHelper.saveToken(BaseApplication.app, user.token)

        val before = ApiServer.count("/shareQrcode/getData")
        val qr = Kue.kue.getHttp().get {
            url = "/shareQrcode/getData"
            synch = true
        }!!
        assertEquals(0, qr.getErrorCode())
        assertEquals(user.inviteCode, get(qr, Map::class.java)["invitation_code"])
        assertEquals(before + 1, ApiServer.count("/shareQrcode/getData"))
    }

    @Test
    fun asyncPostSendsDataAndErrorEnvelopeReachesCallers() {
        val done = CountDownLatch(1)
        var response: HttpResponse? = null
        val sync = Kue.kue.getHttp().post {
            url = "/common/send_code_check"
            data = mapOf("phone" to "13800000001", "unused" to null)
            then { response = it; done.countDown() }
        }
        // An asynchronous request returns null; its response only reaches then().
        assertNull(sync)
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(0, response!!.getErrorCode())
        assertNotNull(ApiServer.sentCode("13800000001"))

        // no token: the server answers code 401; the request class's then() fails to read a user and its catch posts null
        val live = MutableLiveData<UserInfoEntity?>(UserInfoEntity())
        // The request class fills the builder, and synch makes the call return the response.
        val resp = Kue.kue.getHttp().post { GetUserInfoRequest(live)(this); synch = true }!!
        assertEquals(401, resp.getErrorCode())
        assertFalse(resp.getErrorMessage().isNullOrEmpty())
        assertNull(resp.data)
        // The null is posted to the LiveData, so the looper must run before the value is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(live.value)
    }

    @Test
    fun networkFailureReachesCatch() {
        // The socket is closed right away, so nothing listens on the port and connecting fails.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("api.base", "http://127.0.0.1:$port")
        val errors = ArrayList<Throwable>()
        val done = CountDownLatch(1)
        // A synchronous failure returns null and calls catch, not then.
        assertNull(Kue.kue.getHttp().post { url = "/user"; synch = true; then { fail() }; catch { errors += it } })
        Kue.kue.getHttp().get { url = "/user"; catch { errors += it; done.countDown() } }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(2, errors.size)
    }
}
