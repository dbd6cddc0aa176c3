package com.mx.dorvara.component

import android.view.ViewGroup
import app.SysNotifyReceiver
import com.mx.dorvara.MainActivity
import com.mx.dorvara.until
import com.zm.common.BaseApplication
import com.zm.common.router.KueRouter
import configs.APP_MAIN
import configs.Constants
import configs.TokenHelper
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ApiServer
import service.IMineService
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() {
        ApiServer.start()
        SysNotifyReceiver.routerPush = ""
        Constants.startApp = false // a new run of the app
        Constants.saveReviewState(false)
    }

    @After
    fun tearDown() {
        // routerPush is static, so a value left by this test would reach later tests.
        SysNotifyReceiver.routerPush = ""
    }

    /**
     * setup() resumes the activity, which starts the splash flow.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun noTokenMakesTouristThenSplashAdThenMain() {
        val tourists = ApiServer.count("/common/login/temp")
        val starts = ApiServer.count("/common/startapp")
        val act = main()
        // Tourist sign-up and the start report both happen before the splash ad.
        assertTrue(until(20000) { act.topFragment is SplashAdFragment })
        assertEquals(tourists + 1, ApiServer.count("/common/login/temp"))
        assertNotNull(ApiServer.userByToken(TokenHelper.getTokenWithoutBearer(BaseApplication.app)))
        assertTrue(Constants.UDI.isNotEmpty())
        assertEquals(starts + 1, ApiServer.count("/common/startapp"))

        val box = act.topFragment!!.requireView() as ViewGroup
        assertTrue("the in_kaiping ad shows", until { box.childCount > 0 })
        assertTrue("main once the ad is dismissed", until { act.topFragment is MainFragment })
        // Once the main page shows, no splash page is left in the fragment manager.
        assertFalse(act.supportFragmentManager.fragments.any { it is SplashFragment || it is SplashAdFragment })
    }

    @Test
    fun pendingPushGoesStraightToMainThenHotStartReturns() {
        var tourist = false
        // Run on another thread and joined, so the tourist exists before the activity is built.
        thread { tourist = (KueRouter.service("/mine/service") as IMineService).initUserTemp() }.join()
        assertTrue(tourist)
        val loads = ApiServer.count("/user")
        // With a pending push to the main route, the splash ad is skipped.
        SysNotifyReceiver.routerPush = APP_MAIN
        val act = main()
        assertTrue(until(20000) { act.topFragment is MainFragment })
        assertEquals("the signed-in user is loaded", loads + 1, ApiServer.count("/user"))
        assertFalse(act.supportFragmentManager.fragments.any { it is SplashAdFragment })

        // hot start without a push: splash, then the ad, then back to the same main page
        SysNotifyReceiver.routerPush = ""
        val page = act.topFragment
        // A hot start ends on the same main page instance, not a new one.
        act.router.push("/app/splash", mapOf("isHotstartBack" to true))
        assertTrue(until(20000) { act.topFragment is SplashAdFragment })
        assertTrue(until { act.topFragment === page })
        assertFalse(act.supportFragmentManager.fragments.any { it is SplashFragment || it is SplashAdFragment })
    }
}
