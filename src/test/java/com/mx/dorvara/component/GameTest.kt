package com.mx.dorvara.component

import ad.repository.AdConfigManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.brivonix.mine.component.LoginFragment
import java.time.Duration
import com.mx.brivonix.mine.component.CustomerServiceActivity
import com.mx.dorvara.R
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.util.DialogPoolManager
import app.SysNotifyReceiver
import configs.Constants
import configs.TokenHelper
import configs.sp
import java.io.File
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import server.ApiServer
import service.IMineService
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * A bare BaseActivity whose pages go into the content view, so these tests push the game route
 * directly instead of going through the splash flow.
 */
class Host : BaseActivity() {
    override val containerId = android.R.id.content
}

/** Records every script the app runs in a page. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // The script is recorded before it is handed on, so the list keeps every script in call
        // order, whatever the shadow then does with it.
        scripts += script
        super.evaluateJavascript(script, callback)
    }

    /**
     * This list is shared by every WebView and every test; setUp() and call() clear it, so checks
     * only see scripts run since the last clear.
     */
    companion object { val scripts = mutableListOf<String>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class GameTest {
    private val js = RecordingWebView.scripts
    private lateinit var ctl: ActivityController<Host>
    /**
     * A getter, so it always reads the activity of the controller made by the latest open().
     */
    private val act get() = ctl.get()
    private lateinit var game: MainFragment
    private lateinit var wb: WVJBWebView
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ApiServer.start()
        js.clear()
        // Resets the "main" dialog pool, so dialog state from an earlier test does not carry into
        // this one.
        DialogPoolManager.destroy("main")
    }

    private fun open(intent: Intent = Intent()) {
        ctl = Robolectric.buildActivity(Host::class.java, intent).setup()
        act.router.push("/app/index")
        // Runs the pending fragment transaction, so topFragment is the game page when it is read.
        idle()
        game = act.topFragment as MainFragment
        wb = view(R.id.wbGame)
    }

    /**
     * Fails here if the id is not in the game page's layout.
     */
    private fun <T : View> view(id: Int): T = game.requireView().findViewById(id)!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs [cond] (idling the main looper) until it holds or 5 s pass. */
    private fun waitFor(cond: () -> Boolean): Boolean {
        // At most 50 rounds of 100 ms, about 5 s. Each round drains the looper before checking,
        // and one last check follows the loop.
        repeat(50) { idle(); if (cond()) return true; Thread.sleep(100) }
        return cond()
    }

    /** The page calls [name] with [data] through the bridge; the app's answer to its callback, if any. */
    private fun call(name: String, data: String?): Any? {
        // Cleared first, so the answer found below can only come from this call.
        js.clear()
        (Shadow.extract<ShadowWebView>(wb).getJavascriptInterface("WVJBInterface") as WVJBWebView.Bridge).notice(name, data, "t")
        idle()
        // An answer arrives as a script such as WebViewJavascriptBridge._r("t","1"). Stripping the
        // prefix and the final ")" leaves "1", which parses to the string "1". Object text parses
        // to a JSONObject, and a handler that never answers gives null.
        val head = "WebViewJavascriptBridge._r(\"t\","
        return js.lastOrNull { it.startsWith(head) }?.let { JSONTokener(it.removePrefix(head).removeSuffix(")")).nextValue() }
    }

    /** The page handler [name] was called with [data] (as JSON text). */
    private fun pageCalled(name: String, data: String) = js.any { it.startsWith("WebViewJavascriptBridge._c(\"$name\",$data,") }

    /**
     * Reads the coin balance the server holds for the saved token. The !! fails if no user has
     * that token.
     */
    private fun coin() = (ApiServer.userByToken(TokenHelper.getToken(app))!!["coin"] as Number).toInt()

    /**
     * Creates a tourist user on the server and saves its token; the test stops here if that fails.
     */
    private fun login() = assertTrue((KueRouter.service("/mine/service") as IMineService).initUserTemp())

    @Test
    fun gamePageLoadsAndRetriesOnlyWithNetwork() {
        open()
        assertEquals("https://game.example/", Shadow.extract<ShadowWebView>(wb).lastLoadedUrl)
        assertTrue(pageCalled("toggleMusic", "1"))
        val shadow = Shadow.extract<ShadowWebView>(wb)
        // At 61 % progress the preload image is already hidden.
        shadow.webChromeClient!!.onProgressChanged(wb, 61)
        assertEquals(View.GONE, view<View>(R.id.ivPreload).visibility)
        val error = view<View>(R.id.clNetError)
        // The request-based error with utils.request(false) must leave the error view hidden. Only
        // the deprecated code-based overload below shows it.
        shadow.webViewClient.onReceivedError(wb, utils.request(false), null)
        assertEquals(View.GONE, error.visibility)
        @Suppress("DEPRECATION") shadow.webViewClient.onReceivedError(wb, -2, "down", "https://game.example/")
        assertEquals(View.VISIBLE, error.visibility)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = cm.activeNetworkInfo
        // With no active network, tapping the error view neither reloads nor hides it; it shows
        // the net-error toast instead.
        shadowOf(cm).setActiveNetworkInfo(null)
        error.performClick()
        assertEquals(0, shadow.reloadInvocations)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.tip_net_error), ShadowToast.getTextOfLatestToast())
        // The saved network info is put back, so the second tap can reload.
        shadowOf(cm).setActiveNetworkInfo(net)
        error.performClick()
        assertEquals(1, shadow.reloadInvocations)
        assertEquals(View.GONE, error.visibility)
        // Back is handed to the page as returnBackStageCallBack with null data; the game page is
        // not popped.
        js.clear()
        act.onBackPressed()
        assertTrue(pageCalled("returnBackStageCallBack", "null"))
    }

    @Test
    fun pushExtraAndPushEventRouteThroughMainService() {
        // The _str suffix types the encoded url parameter as a string, and it arrives as the "url"
        // extra.
        open(Intent().putExtra("push", "/module_mine/index/secrets_hw?url_str=" + Uri.encode("https://h5.example/help")))
        var started: Intent? = null
        // The activity is started asynchronously, so the test polls for it.
        assertTrue(waitFor { started = shadowOf(act).nextStartedActivity; started != null })
        assertEquals(CustomerServiceActivity::class.java.name, started!!.component?.className)
        assertEquals("https://h5.example/help", started!!.getStringExtra("url"))
        // The push extra is removed once it is used.
        assertNull(act.intent.getStringExtra("push"))
        act.router.push("/module_task/page", mapOf("url" to "https://h5.example/a"))
        idle()
        assertNotSame(game, act.topFragment)
        // A PUSHGO event for /app/index brings back the same game instance rather than a new one.
        LiveEventBus.get("PUSHGO", Intent::class.java).post(Intent().putExtra("push", "/app/index"))
        idle()
        assertSame(game, act.topFragment)
        LiveEventBus.get("login", Boolean::class.java).post(true)
        // Each round moves the clock 300 ms, so delayed posts from the login event get to run.
        assertTrue(waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); act.topFragment is LoginFragment })
        act.router.back()
        assertTrue(waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); act.topFragment === game })
    }

    @Test
    fun storedNoticeRouteShowsRewardDialogAndClaimsOnce() {
        login()
        val coin = coin()
        val claims = ApiServer.count("/common/notify/reward")
        // The ids 7 and 9 and the 50 here are the same values carried in the route below.
        ApiServer.addNotice(7, 9, "00:00:00", "23:59:59", null, 50, 1)
        SysNotifyReceiver.routerPush = "/app/index?coin_int=50&adtype_int=1&notify_id_int=7&notify_show_id_int=9"
        open()
        assertTrue(waitFor { ShadowAlertDialog.getLatestAlertDialog() != null })
        // The stored route is emptied as soon as it is read.
        assertEquals("", SysNotifyReceiver.routerPush)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).title.contains("50"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { ShadowAlertDialog.getLatestAlertDialog() !== dialog })
        assertEquals(claims + 1, ApiServer.count("/common/notify/reward"))
        assertEquals(coin + 50, coin())
        ShadowAlertDialog.reset()
        // Resuming re-reads the stored route. It is now empty, so no second dialog may appear.
        ctl.pause().resume()
        // A real sleep lets background work finish before the looper is drained.
        Thread.sleep(1200)
        idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // coin_int=x is not an int: the route is still used up, but no dialog is shown.
        SysNotifyReceiver.routerPush = "/app/index?coin_int=x&adtype_int=1"
        ctl.pause().resume()
        assertTrue(waitFor { SysNotifyReceiver.routerPush.isEmpty() })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun equipmentInformation() {
        login()
        open()
        // The data "{" is not valid JSON, yet the answer is still complete.
        val info = call("getEquipmentInformation", "{") as JSONObject
        assertEquals("android", info.getString("platform"))
        assertEquals(TokenHelper.getToken(app), info.getString("token"))
        assertEquals(Constants.UID, info.getString("uid"))
        assertEquals(app.packageName, info.getString("yd_app_id"))
        assertFalse(info.getBoolean("ad_switch"))
    }

    @Test
    fun normalAdDialogIsPlacedFilledAndClosed() {
        AdConfigManager.config()
        open()
        val container = view<RelativeLayout>(R.id.containerAd)
        val frame = view<FrameLayout>(R.id.frameAd)
        // top maps to topMargin 20. align 12 is the value of RelativeLayout.ALIGN_PARENT_BOTTOM,
        // and it replaces any CENTER_IN_PARENT rule.
        val answer = call("showNormalAdDialog", """{"adName":"in_game_dialog","top":20,"align":12}""") as JSONObject
        assertEquals("1", answer.getString("resultCode"))
        assertEquals(30, answer.getInt("rate"))
        val lp = container.layoutParams as RelativeLayout.LayoutParams
        assertEquals(20, lp.topMargin)
        assertEquals(RelativeLayout.TRUE, lp.rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
        assertEquals(0, lp.rules[RelativeLayout.CENTER_IN_PARENT])
        assertEquals(View.VISIBLE, container.visibility)
        assertTrue(waitFor { frame.childCount > 0 })
        // Closing answers "1" and calls the page handler named in callBack, passing transId as its
        // data.
        assertEquals("1", call("closeNormalAdDialog", """{"callBack":"adClosed","transId":4}"""))
        assertTrue(pageCalled("adClosed", "4"))
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, frame.childCount)
        // With unreadable data, show answers a rate of "-1" and close answers "0".
        assertEquals("-1", (call("showNormalAdDialog", "oops") as JSONObject).getString("rate"))
        assertEquals("0", call("closeNormalAdDialog", "oops"))
    }

    @Test
    fun rewardedVideoAnswersRewardThenCloseAndInterstitialShows() {
        AdConfigManager.config()
        open()
        val root = act.findViewById<ViewGroup>(android.R.id.content)
        // Ad views are added to the content root, so any child beyond this count is a new ad.
        val before = root.childCount
        assertEquals("1", call("showNormalAdVideo", """{"video_pos":"in_game_video","callBack":"videoDone","transId":2}"""))
        assertTrue(waitFor { root.childCount > before })
        closeAd(root.getChildAt(root.childCount - 1))
        idle()
        // The video callback receives the transId, never null.
        assertFalse(pageCalled("videoDone", "null"))
        assertTrue(pageCalled("videoDone", "2"))
        // With no video_pos, the app gives no answer at all.
        assertNull(call("showNormalAdVideo", "{}"))
        assertEquals("1", call("showInterScreenAd", """{"adName":"in_game_chaping"}"""))
        assertTrue(waitFor { root.childCount > before })
        assertEquals("0", call("showInterScreenAd", "{bad"))
    }

    /** Taps the placeholder ad's close control. */
    private fun closeAd(ad: View) {
        val close = ArrayList<View>()
        // Text and content description are both searched. first() fails if no close control is
        // found.
        ad.findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        close.first().performClick()
    }

    @Test
    fun wxLoginHandsTheSignInToThePage() {
        open()
        assertEquals("1", call("wxLogin", """{"callBack":"wxDone"}"""))
        assertTrue(waitFor { js.any { it.startsWith("WebViewJavascriptBridge._c(\"wxDone\",{") } })
        assertEquals("0", call("wxLogin", "x"))
    }

    @Test
    fun setValueAndTypedValueGet() {
        login()
        open()
        assertEquals("1", call("setValue", """{"key":"best","value":"42"}"""))
        // A missing key is refused with "0".
        assertEquals("0", call("setValue", """{"value":"42"}"""))
        assertEquals("42", call("valueGet", """{"key":"best"}"""))
        // A typed suffix reads the bare key: "lv_int" reads the int stored under "lv", and
        // "f_float" reads 1.5f back as "1.5".
        Kue.kue.sp.edit().putInt("lv", 7).putLong("t", 9L).putBoolean("on", true).putFloat("f", 1.5f).apply()
        assertEquals("7", call("valueGet", """{"key":"lv_int"}"""))
        assertEquals("9", call("valueGet", """{"key":"t_long"}"""))
        assertEquals("true", call("valueGet", """{"key":"on_boolean"}"""))
        assertEquals("1.5", call("valueGet", """{"key":"f_float"}"""))
        // An unknown key gives "-1" and SAVE_TOKEN gives the token without its Bearer prefix. No
        // key at all gives JSON null.
        assertEquals("-1", call("valueGet", """{"key":"none"}"""))
        assertEquals(TokenHelper.getTokenWithoutBearer(app), call("valueGet", """{"key":"SAVE_TOKEN"}"""))
        assertEquals(JSONObject.NULL, call("valueGet", "{}"))
    }

    @Test
    fun pagesBrowserAndApkDownload() {
        open()
        call("goWebViewPage", """{"url":"https://ykf-webchat.7moor.com/chat"}""")
        assertEquals("https://ykf-webchat.7moor.com/chat", shadowOf(act).nextStartedActivity.getStringExtra("url"))
        call("goWebViewPage", """{"url":"/rank"}""")
        assertEquals("https://h5.game.example/rank", act.topFragment!!.arguments?.getString("url"))
        call("jumpBrowser", """{"url":"https://www.example.com/"}""")
        assertEquals(Uri.parse("https://www.example.com/"), shadowOf(act).nextStartedActivity.data)
        // An empty url starts nothing.
        call("jumpBrowser", """{"url":""}""")
        assertNull(shadowOf(act).nextStartedActivity)
        // Any file served by the test server works; only a non-empty download.apk is checked.
        call("downloadAPK", """{"url":"${System.getProperty("api.base")}/img/game.png"}""")
        var install: Intent? = null
        // The install intent is started from the application, not the activity.
        assertTrue(waitFor { install = shadowOf(app).nextStartedActivity; install != null })
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "download.apk").length() > 0)
    }

    @Test
    fun vibrateCallPhonePermissionsAndFileChooser() {
        open()
        call("vibrate", """{"time":120}""")
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        assertEquals("1", call("callPhone", """{"phone":"10086"}"""))
        assertEquals(Uri.parse("tel:10086"), shadowOf(act).nextStartedActivity.data)
        // With no phone, the call still answers "1" but dials nothing.
        assertEquals("1", call("callPhone", "{}"))
        assertNull(shadowOf(act).nextStartedActivity)
        assertEquals("1", call("requestPermissions", null))
        assertEquals(5, shadowOf(act).lastRequestedPermission.requestCode)
        // Starts non-null, so the assertNull below shows that a cancel hands null to the page.
        var picked: Array<Uri>? = arrayOf()
        Shadow.extract<ShadowWebView>(wb).webChromeClient!!.onShowFileChooser(wb, { picked = it }, null)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(act).nextStartedActivityForResult.intent.action)
        @Suppress("DEPRECATION") game.onActivityResult(10000, android.app.Activity.RESULT_CANCELED, null)
        assertNull(picked)
    }

    @Test
    fun backAppShowsDialogOnceADayThenTwiceWithinFiveSecondsGoesHome() {
        open()
        call("backApp", null)
        assertTrue(act.supportFragmentManager.findFragmentByTag("back") != null)
        // The stored time for this UID lies in the future, so the dialog does not show again
        // before then.
        assertTrue(Kue.kue.sp.getLong("onBackPress_${Constants.UID}", 0) > System.currentTimeMillis())
        call("backApp", null)
        // The second call only toasts; a third call soon after sends the user to the home screen.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(act).nextStartedActivity)
        call("backApp", null)
        assertTrue(shadowOf(act).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun reportRefreshAndScreenImage() {
        open()
        // A valid event gets no answer; unreadable data gets "0".
        assertNull(call("reportOnEvent", """{"port":"game","data":"level,3"}"""))
        assertEquals("0", call("reportOnEvent", "x"))
        val shadow = Shadow.extract<ShadowWebView>(wb)
        // Reloads exactly once and clears the history.
        assertEquals("1", call("refreshAndClear", null))
        assertEquals(1, shadow.reloadInvocations)
        assertTrue(shadow.wasClearHistoryCalled())
        assertEquals("1", call("setScreenImage", null))
    }
}
