package com.mx.dorvara

import android.content.Intent
import com.mx.dorvara.data.HwStateEntity
import com.zm.common.Kue
import com.zm.module.walk.component.UserAgreementDialogNew
import configs.Constants
import configs.getSp
import configs.gson
import livedata.IsHwLiveData
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiServer

/** The review-switch flavour: the app asks the server's switch as it starts (so the server runs before the app). */
@RunWith(RobolectricTestRunner::class)
class ReviewSwitchTest {
    companion object {
        @BeforeClass @JvmStatic
        fun flavour() {
            // Set before any app starts, so every test's application starts as this flavour.
            System.setProperty("flavor.king", "true")
            ApiServer.start()
            // With 1, the switch tells the app it is under review.
            ApiServer.reviewState = 1
        }

        @AfterClass @JvmStatic
        fun plain() {
            // Cleared so later test classes start the plain flavour.
            System.clearProperty("flavor.king")
            ApiServer.reviewState = 0
        }
    }

    private val sp get() = Kue.kue.getSp()
    private val path = "/common/huawei/switchStatus"
    private fun cached() = gson.fromJson(sp.getString("hw_state_entity", ""), HwStateEntity::class.java)
    /**
     * Reruns the start-up switch check without starting the app again.
     */
    private fun initKing() = MainApplication::class.java.getDeclaredMethod("initKing")
        .apply { isAccessible = true }.invoke(RuntimeEnvironment.getApplication())

    @Before
    fun switchAnswered() {
        ApiServer.start()
        // A saved lastTime means the start-up switch request has been answered.
        assertTrue(until { sp.getLong("lastTime", 0) > 0 })
        idle(100)
    }

    @After
    fun review() {
        // Restores review, since the switch test sets it to 0.
        ApiServer.reviewState = 1
    }

    @Test
    fun switchIsFetchedAtMostEvery20MinutesAndCached() {
        assertEquals(1, cached().state)
        assertEquals(true, IsHwLiveData.value)
        val asked = ApiServer.count(path)
        ApiServer.reviewState = 0
        // Set to false to show the cached value being applied again without a request.
        IsHwLiveData.value = false
        initKing()
        idle(100)
        assertEquals("within 20 minutes the cached switch is used", asked, ApiServer.count(path))
        assertEquals(true, IsHwLiveData.value)

        // Exactly 20 minutes old already counts as due.
        sp.edit().putLong("lastTime", System.currentTimeMillis() - 20 * 60 * 1000L).apply()
        initKing()
        assertTrue(until { ApiServer.count(path) == asked + 1 && IsHwLiveData.value == false })
        assertEquals(0, cached().state)
    }

    @Test
    fun startSavesReviewStateAndRequestsUdi() {
        val starts = ApiServer.count("/common/startapp")
        Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        // The review state from the switch is saved during start.
        assertTrue(Constants.DYNAMIC_REVIEW_STATE)
        assertTrue(shownDialog() is UserAgreementDialogNew)
        assertTrue(until { Constants.UDI.isNotEmpty() && ApiServer.count("/common/startapp") == starts + 1 })
        assertTrue(Constants.isStartApp)
    }

    @Test
    fun declineInReviewShowsUnAgreeDialog() {
        Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val agreement = shownDialog() as UserAgreementDialogNew
        // In review, declining opens a second dialog in place of the agreement.
        agreement.tap(R.id.tv_not_agree)
        val unAgree = shownDialog()!!
        assertNotSame(agreement, unAgree)
        assertFalse(agreement.isShowing)

        // tvCheck returns to the agreement.
        unAgree.tap(R.id.tvCheck)
        assertFalse(unAgree.isShowing)
        assertTrue(agreement.isShowing)

        agreement.tap(R.id.tv_not_agree)
        val again = shownDialog()!!
        again.tap(R.id.tvUnAgree)
        // tvUnAgree sends the user to the home screen, keeps the agreement shown and records no
        // agreement.
        assertTrue(nextStarted()!!.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(agreement.isShowing)
        assertFalse(sp.getBoolean("isShowedUserAgreement", false))
    }
}
