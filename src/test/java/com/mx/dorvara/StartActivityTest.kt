package com.mx.dorvara

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.mx.brivonix.mine.component.CustomerServiceActivity
import com.zm.common.Kue
import com.zm.module.walk.component.UserAgreementDialog
import com.zm.module.walk.component.UserAgreementDialogNew
import configs.Constants
import configs.H5
import configs.getSp
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    private fun agreed() = Kue.kue.getSp().getBoolean("isShowedUserAgreement", false)

    private fun launch() = Robolectric.buildActivity(StartActivity::class.java,
        Intent(Intent.ACTION_MAIN).apply { sourceBounds = Rect(0, 0, 96, 96) }).setup().get()

    @Before
    fun setUp() {
        ApiServer.start()
        // Each test gets a new Application, so ARouter must be pointed at it.
        arouterOnThisApp()
    }

    @Test
    fun firstLaunchAgreesByTickThenLaterLaunchSkipsDialog() {
        val act = launch()
        val dialog = shownDialog() as UserAgreementDialogNew
        dialog.tap(R.id.scbAgree)
        // Half a second in, the dialog must still be showing; it closes only after 1 s.
        idle(500)
        assertTrue("closes only after 1 s", dialog.isShowing)
        assertTrue(until { !dialog.isShowing })
        assertTrue(agreed())
        // the missing permissions are asked; entry goes on whatever the answer
        val asked = shadowOf(act).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains("android.permission.READ_PHONE_STATE"))
        // Every permission is denied, yet entry goes on to MainActivity.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(act.isFinishing)

        val shown = ShadowDialog.getShownDialogs().size
        val again = launch()
        // The second launch shows no new dialog, because agreement was saved.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun linksOpenTheAgreementPages() {
        launch()
        val dialog = shownDialog()!!
        dialog.tap(R.id.tv_user_agreement)
        var page = nextStarted()!!
        assertEquals(CustomerServiceActivity::class.java.name, page.component?.className)
        assertEquals(H5.HW_USER_AGREEMENT, page.getStringExtra("url"))
        dialog.tap(R.id.tv_privacy_policy)
        page = nextStarted()!!
        assertEquals(H5.HW_PRIVACY_POLICY, page.getStringExtra("url"))
        assertTrue(dialog.isShowing)
        assertFalse(agreed())
    }

    @Test
    fun declineOutsideReviewCountsAsAgreement() {
        // Granted beforehand, so no permission request comes between declining and MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")
        launch()
        assertFalse(Constants.DYNAMIC_REVIEW_STATE)
        val dialog = shownDialog()!!
        dialog.tap(R.id.tv_not_agree)
        assertTrue(agreed())
        assertFalse(dialog.isShowing)
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun olderDialogAgreeDeclineLinks() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = UserAgreementDialog.newInstance()
        var links = ""
        var declined = 0
        var dismissed = 0
        dialog.userAgreementCallback = { links += "u" }
        dialog.privacyPolicyCallback = { links += "p" }
        dialog.onNotAgreeAndInKingChannel = { declined++ }
        dialog.dismissCallback = { dismissed++ }
        dialog.show(host.supportFragmentManager, "agreement")
        idle(200)
        fun tap(id: Int) = dialog.requireView().findViewById<View>(id).performClick()

        // In review, declining calls the callback and records no agreement.
        Constants.saveReviewState(true)
        tap(R.id.tv_not_agree)
        assertEquals(1, declined)
        assertFalse(agreed())
        // Outside review, declining counts as agreement, fires no callback and leaves the dialog
        // open.
        Constants.saveReviewState(false)
        tap(R.id.tv_not_agree)
        assertEquals(1, declined)
        assertTrue(agreed())
        assertTrue(dialog.dialog!!.isShowing)

        tap(R.id.tv_user_agreement)
        tap(R.id.tv_privacy_policy)
        assertEquals("up", links)
        // Cleared so the next tap shows that agree sets it.
        Kue.kue.getSp().edit().putBoolean("isShowedUserAgreement", false).apply()
        tap(R.id.tv_agree)
        idle(200)
        assertTrue(agreed())
        assertEquals(1, dismissed)
        assertFalse(dialog.isAdded)
    }
}
