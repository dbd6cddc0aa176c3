package com.mx.brivonix.mine.component

import ad.repository.AdConfigManager
import android.Manifest.permission.*
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.mx.brivonix.mine.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import component.ShoesAdditionDialog
import configs.H5
import configs.TokenHelper
import configs.sp
import data.ShoesRewardEntity
import livedata.CoinInfoLiveData
import livedata.ShoesRewardLiveData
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView
import selviria.ad.eventbus.BooleanEventBus
import server.ApiServer
import service.IMineService
import service.ITaskService
import utils.download.install.AutoInstallService
import wendu.webviewjavascriptbridge.WVJBWebView
import com.mx.dorvara.component.Host as PageHost
import com.mx.dorvara.component.RecordingWebView as ScriptWebView

/** The system calendar: rows by table (calendars, events, reminders); deletes by title. */
class FakeCalendar : ContentProvider() {
    val rows = HashMap<String, MutableList<ContentValues>>()
    var deleted = 0
    fun table(name: String) = rows[name].orEmpty()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // A URI with no path segments throws here instead of landing in a table.
        val t = rows.getOrPut(uri.lastPathSegment!!) { mutableListOf() }
        // Stores a copy, so later changes to the caller's values don't alter the stored row.
        t += ContentValues(values)
        // The returned id is the row's 1-based position, e.g. the third insert into events gives
        // ".../events/3".
        return ContentUris.withAppendedId(uri, t.size.toLong())
    }

    /**
     * Projection, selection and order are ignored: one row per stored entry, with _id 1 to n.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_id")).apply { table(uri.lastPathSegment!!).indices.forEach { addRow(arrayOf(it + 1)) } }

    override fun delete(uri: Uri, s: String?, a: Array<String>?): Int {
        // Deleting from a table never inserted into removes nothing.
        val t = rows[uri.lastPathSegment] ?: return 0
        val n = t.size
        // Matches only a title equal to the first selection argument; the selection text itself is
        // not read.
        t.removeAll { it.getAsString("title") == a!![0] }
        // Returns the number removed and adds it to the running total in deleted.
        return (n - t.size).also { deleted += it }
    }

    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScriptWebView::class])
class TaskPagesTest {
    /**
     * Shared script list, cleared in setUp and before each bridge step so assertions only see
     * scripts from that step.
     */
    private val js = ScriptWebView.scripts
    private lateinit var ctl: ActivityController<PageHost>
    private val act get() = ctl.get()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var web: WebView

    @Before
    fun setUp() {
        ApiServer.start()
        js.clear()
        // Reset so that dialog() returns a dialog from this test, not an earlier one.
        ShadowAlertDialog.reset()
        ctl = Robolectric.buildActivity(PageHost::class.java).setup()
    }

    /** Opens [path] by its route; its web view (the system one inside X5) becomes [web]. */
    private fun open(path: String, params: Map<String, Any?>): View {
        act.router.push(path, params)
        idle()
        val root = act.topFragment!!.requireView()
        // X5 pages have no plain webview id; their inner view is the WebView that gets shadowed.
        web = root.findViewById<WebView>(R.id.webview) ?: root.findViewById<ZmX5WebView>(R.id.x5webview).view as WebView
        return root
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun shadow() = Shadow.extract<ShadowWebView>(web)
    private fun <T> waitFor(get: () -> T?): T = utils.await(get)

    /** The page calls [name] with [data] through the bridge; the app's answer to its callback, if any. */
    private fun call(name: String, data: String?): Any? {
        js.clear()
        // The bridge class depends on the page type; callback id "t" is what answer() looks for.
        when (val b = shadow().getJavascriptInterface("WVJBInterface")) {
            is WVJBWebView.Bridge -> b.notice(name, data, "t")
            is ZmX5WebView.Bridge -> b.notice(name, data, "t")
        }
        idle()
        return answer()
    }

    private fun answer(): Any? {
        // A reply looks like WebViewJavascriptBridge._r("t","1"); the JSON after the prefix,
        // without the closing paren, gives "1".
        val head = "WebViewJavascriptBridge._r(\"t\","
        // Null when no reply was sent; a JSON null reply gives JSONObject.NULL.
        return js.lastOrNull { it.startsWith(head) }?.let { JSONTokener(it.removePrefix(head).removeSuffix(")")).nextValue() }
    }

    /**
     * data is matched as raw JSON text, e.g. ("gameVideoCallback", "2") matches
     * _c("gameVideoCallback",2,.
     */
    private fun pageCalled(name: String, data: String) = js.any { it.startsWith("WebViewJavascriptBridge._c(\"$name\",$data,") }

    /** Back on a page that handles it: the page is asked by clickBack and answers [reply]. */
    private fun backAnswered(reply: String) {
        js.clear()
        // True means the page took the back press and asked clickBack instead of closing.
        assertTrue((act.topFragment as com.zm.common.BaseFragment).onBackPressed())
        // The last script must be the clickBack request; its callback id is needed to answer it.
        val id = Regex("_c\\(\"clickBack\",null,\"(\\w+)\"\\)").find(js.last())!!.groupValues[1]
        when (val b = shadow().getJavascriptInterface("WVJBInterface")) {
            is WVJBWebView.Bridge -> b.respond(id, reply)
            is ZmX5WebView.Bridge -> b.respond(id, reply)
        }
        idle()
    }

    /**
     * The balance is read from the server's user record, not from app state.
     */
    private fun coin() = (ApiServer.userByToken(TokenHelper.getToken(app))!!["coin"] as Number).toInt()
    private fun login() = assertTrue((KueRouter.service("/mine/service") as IMineService).initUserTemp())
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    private fun message() = shadowOf(dialog()).message.toString()
    /** Where the ad stand-in shows its ads. */
    private fun content() = act.findViewById<ViewGroup>(android.R.id.content)

    @Test
    fun taskTabLoadsWithHandlersUpdatesSignsRetriesAndGoesBack() {
        val url = "https://h5-task.example/t?a=1"
        val root = open("/module_task/index", mapOf("url" to url, "no_bar" to true, "from" to "tab"))
        val task = act.topFragment as TaskFragment
        // from is appended with "&" because the URL already has a query.
        assertEquals("$url&from=tab", shadow().lastLoadedUrl)
        assertEquals(View.GONE, root.findViewById<View>(R.id.app_bar).visibility)
        assertTrue(pageCalled("updateTask", "null"))
        js.clear()
        shadow().webViewClient.onPageFinished(web, url)
        // Finishing the load injects the bridge script and asks the page to update its tasks
        // again.
        assertTrue(js.contains(WVJBWebView.JS) && pageCalled("updateTask", "null"))
        val tasks = KueRouter.service("/task/service") as ITaskService
        js.clear()
        tasks.refresh(false)
        assertTrue(pageCalled("updateTask", "null"))
        // refresh(true) reloads the page instead of only sending updateTask.
        tasks.refresh(true)
        assertEquals(1, shadow().reloadInvocations)
        js.clear()
        task.refresh()
        assertTrue(pageCalled("sign", "null"))
        val error = root.findViewById<View>(R.id.clNetError)
        // An error for request(false) leaves the error view hidden; the legacy code-based callback
        // below shows it.
        shadow().webViewClient.onReceivedError(web, utils.request(false), null)
        assertEquals(View.GONE, error.visibility)
        @Suppress("DEPRECATION") shadow().webViewClient.onReceivedError(web, -2, "down", url)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, web.visibility)
        error.performClick()
        assertEquals(2, shadow().reloadInvocations)
        assertEquals(View.GONE, error.visibility)
        // "1" keeps the page open; "0" lets back finish the activity.
        backAnswered("\"1\"")
        assertSame(task, act.topFragment)
        backAnswered("\"0\"")
        assertTrue(act.isFinishing)
    }

    @Test
    fun webPageShowsTitleAdShoesRewardAndReloadsOnLogin() {
        login()
        AdConfigManager.config()
        val url = "https://pages.example/p?adName=in_game_chaping"
        val root = open("/module_task/page", mapOf("url" to url, "title" to "活动", "show_toolbar" to true))
        assertEquals("活动", root.findViewById<TextView>(R.id.name_toolbar).text)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(url, shadow().lastLoadedUrl)
        // More than one child in content means an ad view was added next to the page.
        waitFor { (content().childCount > 1).takeIf { it } }
        shadow().webViewClient.onReceivedError(web, utils.request(false), null)
        assertEquals(View.VISIBLE, web.visibility)
        shadow().webViewClient.onReceivedError(web, utils.request(true), null)
        assertEquals(View.GONE, web.visibility)
        // The /user count is taken before the reward, so the wait below needs a fresh fetch.
        val users = ApiServer.count("/user")
        ShoesRewardLiveData.postValue(ShoesRewardEntity(true, 30, 2, ""))
        idle()
        assertEquals(30, (act.supportFragmentManager.findFragmentByTag("shoesAddition") as ShoesAdditionDialog).amount)
        // The reward is consumed once its dialog is shown, so it is not shown twice.
        assertNull(ShoesRewardLiveData.value)
        waitFor { CoinInfoLiveData.value?.takeIf { ApiServer.count("/user") > users } }
        // A true login event reloads the page.
        BooleanEventBus.post(true)
        idle()
        assertEquals(1, shadow().reloadInvocations)
        val page = act.topFragment
        val bare = open("/module_task/page", mapOf("url" to "https://pages.example/q", "no_bar" to true))
        assertEquals(View.GONE, bare.findViewById<View>(R.id.app_bar).visibility)
        assertEquals(View.GONE, bare.findViewById<View>(R.id.toolbar).visibility)
        // On a page pushed above another, "0" closes only that page and the activity stays.
        backAnswered("\"0\"")
        assertSame(page, act.topFragment)
    }

    @Test
    fun pageAdsShowOverThePageInTheirOwnContainer() {
        AdConfigManager.config()
        val id = { name: String -> app.resources.getIdentifier(name, "id", app.packageName) }
        val feed = open("/module_task/page", mapOf("url" to "https://pages.example/f?adName=in_game_dialog")) as ViewGroup
        waitFor { ArrayList<View>().apply { feed.findViewsWithText(this, "广告", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull() }
        // The ad is added over the page; the web view stays attached.
        assertTrue(web.isAttachedToWindow)
        val ks = open("/module_task/x5page", mapOf("url" to "https://h5.example/k?adName=in_task_native")) as ViewGroup
        waitFor { ks.findViewById<View>(id("ad_self_no")) }
        assertTrue(web.isAttachedToWindow)
    }

    @Test
    fun x5PageLoadsWithTitleBridgeAndBack() {
        val root = open("/module_task/x5page", mapOf("url" to "https://h5.example/x?k=1", "title" to "X5", "show_toolbar" to true, "from" to "x5"))
        assertEquals("X5", root.findViewById<TextView>(R.id.name_toolbar).text)
        assertEquals("https://h5.example/x?k=1&from=x5", shadow().lastLoadedUrl)
        // setValue answers "1" when key and value are given, and "0" when value is missing.
        assertEquals("1", call("setValue", """{"key":"x5k","value":"v"}"""))
        assertEquals("v", Kue.kue.sp.getString("x5k", null))
        assertEquals("0", call("setValue", """{"key":"x5k"}"""))
        call("fankuaiWin", "oops")
        // Bad data still gets an answer, JSON null, and it arrives later, hence the wait.
        assertEquals(JSONObject.NULL, waitFor { answer() })
        call("fankuaiAdView", """{"level":"x"}""")
        assertEquals(JSONObject.NULL, waitFor { answer() })
        shadow().webViewClient.onReceivedError(web, utils.request(false), null)
        assertEquals(View.GONE, root.findViewById<View>(R.id.clNetError).visibility)
        shadow().webViewClient.onReceivedError(web, utils.request(true), null)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.clNetError).visibility)
        BooleanEventBus.post(true)
        idle()
        assertEquals(1, shadow().reloadInvocations)
        backAnswered("\"0\"")
        assertTrue(act.isFinishing)
    }

    @Test
    fun gameHandlersShowCoinDialogsAndDoubleCoins() {
        login()
        open("/module_task/page", mapOf("url" to "https://pages.example/game"))
        val before = coin()
        assertEquals("1", call("gameResult", """{"isSuccess":true,"level":3}"""))
        waitFor { dialog() }
        // Level 3 awards 16 coins on the server before the dialog shows.
        assertEquals(16, coin() - before)
        assertEquals("+16 金币", message())
        waitFor { CoinInfoLiveData.value?.takeIf { it.coin == before + 16 } }
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button adds twice the award again: 16 + 32 = 48 in all.
        waitFor { (coin() == before + 48).takeIf { it } }
        // Without isSuccess the call answers "0".
        assertEquals("0", call("gameResult", "{}"))
        call("gameResult", """{"isSuccess":false}""")
        assertEquals("闯关失败", shadowOf(dialog()).title.toString())
        assertEquals("1", call("jumpLevel", """{"level":2}"""))
        waitFor { dialog().takeIf { shadowOf(it).title.toString() == "跳跃成功" } }
        assertEquals("+14 金币", message())
        assertEquals("0", call("jumpLevel", """{"level":"x"}"""))
        assertEquals("1", call("lotteryFail", """{"coin":5}"""))
        assertEquals("+5 金币", message())
        assertEquals("0", call("lotteryFail", "{}"))
        assertEquals("1", call("normalAdDialog", """{"coin":8}"""))
        assertEquals("+8 金币", message())
        assertEquals("0", call("normalAdDialog", "oops"))
        // signInDialog answers only when its dialog is dismissed, so nothing comes back at first.
        assertNull(call("signInDialog", """{"coin":10}"""))
        assertEquals("+10 金币", message())
        dialog().dismiss()
        idle()
        assertEquals("1", answer())
        assertEquals("1", call("coinInfo", null))
        call("fankuaiWin", """{"level":1}""")
        // The answer is a JSON string that holds an object, not an object.
        assertEquals("{\"coin\":12}", waitFor { answer() })
        call("fankuaiAdView", "oops")
        assertEquals(JSONObject.NULL, waitFor { answer() })
    }

    /** The page's [call] shows an ad in [root]; its close control is tapped. The call's answer. */
    private fun watchAd(root: ViewGroup, call: () -> Any?): Any? {
        // The child count is taken before the call, so the new last child is the ad.
        val n = root.childCount
        val answer = call()
        waitFor { (root.childCount > n).takeIf { it } }
        val close = ArrayList<View>()
        // The close control may be labelled by text or by content description.
        root.getChildAt(root.childCount - 1).findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT or View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        close.first().performClick()
        idle()
        return answer
    }

    @Test
    fun adHandlersAnswerThePageAfterTheReward() {
        AdConfigManager.config()
        open("/module_task/page", mapOf("url" to "https://pages.example/ad"))
        assertEquals("1", watchAd(content()) { call("gameVideo", """{"type":2}""") })
        // After the ad closes, the page gets gameVideoCallback with the requested type.
        assertTrue(pageCalled("gameVideoCallback", "2"))
        assertEquals("1", watchAd(content()) { call("showNormalAdVideo", """{"video_pos":"in_game_video","callBack":"videoDone"}""") })
        assertTrue(pageCalled("videoDone", "null"))
        // Without callBack the call answers "0".
        assertEquals("0", call("showNormalAdVideo", """{"video_pos":"in_game_video"}"""))
        open("/module_task/x5page", mapOf("url" to "https://h5.example/v"))
        assertEquals("1", watchAd(content()) { call("videoAd", null) })
        assertTrue(pageCalled("guessAdCallback", "null"))
    }

    @Test
    fun otherHandlersOpenPagesStoreDialSwitchAndNotice() {
        open("/module_task/page", mapOf("url" to "https://pages.example/o"))
        call("goWebViewPage", """{"url":"/b"}""")
        assertEquals("https://h5.example/b", (act.topFragment as WebViewPageFragment).url)
        call("back", "{}")
        assertEquals("https://pages.example/o", (act.topFragment as WebViewPageFragment).url)
        call("goWebViewPage", """{"url":"https://ykf-webchat.7moor.com/chat"}""")
        // The chat URL opens CustomerServiceActivity instead of a web page.
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
        assertEquals("1", call("setValue", """{"key":"k","value":"v"}"""))
        assertEquals("v", Kue.kue.sp.getString("k", null))
        // With the permission already granted, callPhone dials without asking.
        shadowOf(app).grantPermissions(CALL_PHONE)
        assertEquals("1", call("callPhone", """{"phone":"10086"}"""))
        assertEquals(Uri.parse("tel:10086"), shadowOf(act).nextStartedActivity.data)
        call("widgetGuide", "{}")
        assertEquals(H5.WIDGET_GUIDE_URL, (act.topFragment as WebViewPageFragment).url)
        val x5 = open("/module_task/x5page", mapOf("url" to "https://h5.example/n")).let { act.topFragment }
        call("switchTab", null) // no task tab open
        assertSame(x5, act.topFragment)
        open("/module_task/index", mapOf("url" to "https://h5-task.example/t"))
        val task = act.topFragment
        open("/module_task/x5page", mapOf("url" to "https://h5.example/o"))
        call("jumpBrowser", """{"url":"https://www.example.com/"}""")
        assertEquals(Uri.parse("https://www.example.com/"), shadowOf(act).nextStartedActivity.data)
        assertNull(call("noOp", null))
        call("taskRefresh", null)
        assertTrue(pageCalled("updateTask", "null"))
        call("switchTab", null)
        assertSame(task, act.topFragment)
        open("/module_task/x5page", mapOf("url" to "https://h5.example/i"))
        call("openAutoDownload", """{"taskId":"t9"}""")
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(act).nextStartedActivity.action)
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Listing the install service as running makes the next resume report success with the
        // task id.
        shadowOf(am).setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, AutoInstallService::class.java) }))
        js.clear()
        ctl.pause().resume()
        assertTrue(pageCalled("openAutoDownloadSuccess", "\"t9\""))
    }

    @Test
    fun calendarRemindersAfterPermissionAndRenewedOnTaskTab() {
        // Registered under the calendar authority, so the app's calendar writes land in
        // FakeCalendar.
        val cal = Robolectric.setupContentProvider(FakeCalendar::class.java, "com.android.calendar")
        open("/module_task/x5page", mapOf("url" to "https://h5.example/c"))
        // Without permission nothing is answered or written until the request returns.
        assertNull(call("calendarPermission", null))
        assertTrue(cal.table("events").isEmpty())
        shadowOf(app).grantPermissions(READ_CALENDAR, WRITE_CALENDAR)
        val asked = act.fragmentManager.findFragmentByTag("RxPermissions") as RxPermissions.Frag
        asked.onRequestPermissionsResult(42, arrayOf(WRITE_CALENDAR, READ_CALENDAR), intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals("1", waitFor { answer() })
        val events = cal.table("events")
        // Eight events: seven with the sign-in title and one other, with one reminder each and a
        // single calendar.
        assertEquals(8, events.size)
        assertEquals(7, events.count { it.getAsString("title") == "【猜歌精灵】签到领金币啦!" })
        assertEquals(8, cal.table("reminders").size)
        assertEquals(1, cal.table("calendars").size)
        js.clear()
        call("redRainCalendar", """{"f":"10:00","f1":"10:30"}""")
        assertEquals("1", waitFor { answer() })
        assertEquals("FREQ=DAILY", cal.table("events").last().getAsString("rrule"))
        // From 10:00 to 10:30 gives a 30-minute duration: 1800 s.
        assertEquals("P1800S", cal.table("events").last().getAsString("duration"))
        call("redRainCalendar", """{"f":"x","f1":"y"}""")
        // Times that don't parse, or a missing f1, answer "0".
        assertEquals("0", waitFor { answer() })
        call("redRainCalendar", """{"f":"10:00"}""")
        assertEquals("0", waitFor { answer() })
        open("/module_task/index", mapOf("url" to "https://h5-task.example/t"))
        assertEquals(8, cal.deleted)
        // Opening the task tab deletes the 8 earlier events and adds 8 again: 9 − 8 + 8 = 9.
        assertEquals(9, cal.table("events").size)
    }
}
