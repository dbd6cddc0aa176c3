package com.mx.brivonix.mine.component

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import android.provider.Settings
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.mx.brivonix.mine.model.GameCoinEntity
import com.mx.brivonix.mine.viewmodel.GameViewModel
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zm.common.BaseApplication
import org.json.JSONObject
import selviria.ad.aa.ServiceChecks
import utils.download.install.AutoInstallService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The JS bridge of the X5 web page (X5WebViewPageFragment), and the calendar reminders. */
object ZmX5WebViewHelper {
    /**
     * These are set by gameResult and jumpLevel and read by the double-coin dialogs. Reading one
     * before it is first set throws UninitializedPropertyAccessException.
     */
    lateinit var gameJsonObject: JSONObject
    lateinit var jumpJsonObject: JSONObject

    private const val SIGN_TITLE = "【猜歌精灵】签到领金币啦!"
    private const val SIGN_TEXT = "【猜歌精灵】手指点一点，奖励轻松得，勤签到快提现"
    private const val WHEEL_TITLE = "【猜歌精灵】幸运大转盘，看图猜答案，动手动脑赢金币"
    private const val RAIN_TITLE = "【猜歌精灵】超级红包雨，瓜分100万，每天整点不间断！"
    private const val ACCOUNT = "猜歌精灵"

    fun registerHandler(fragment: Fragment, webview: ZmX5WebView, rootView: ViewGroup, webViewClient: WebViewClient, domain: String?) {
        // This wraps the given client. The bridge is injected on every page finish, before the
        // caller's onPageFinished, so the page can call handlers from then on.
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                webview.injectBridge()
                webViewClient.onPageFinished(view, url)
            }

            // Only onPageFinished and these two error callbacks reach webViewClient. Its other
            // overrides are never called.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) =
                webViewClient.onReceivedError(view, request, error)

            override fun onReceivedError(view: WebView?, code: Int, description: String?, url: String?) =
                webViewClient.onReceivedError(view, code, description, url)
        }
        // One lazy GameViewModel, scoped to the fragment, is shared by all handlers and observers.
        val vm = lazy { ViewModelProvider(fragment).get(GameViewModel::class.java) }
        with(webview) {
            registerHandler("goWebViewPage", X5GoWebViewPageHandler)
            registerHandler("wechatBind", X5WechatBindHandler)
            registerHandler("setValue", X5SaveSpHandler)
            registerHandler("gameVideo", X5GameVideoHandler(fragment, rootView, webview))
            registerHandler("gameResult", X5GameResultHandler(vm, fragment, webview))
            registerHandler("jumpLevel", X5JumpLevelHandler(vm))
            registerHandler("normalAdDialog", X5NormalAdDialogHandler(fragment, vm, webview))
            registerHandler("showNormalAdVideo", X5NormalAdVideoHandler(fragment, rootView, webview))
            registerHandler("lotteryFail", X5LotteryFailHandler(fragment))
            registerHandler("callPhone", X5CallPhoneHandler)
            registerHandler("coinInfo", X5CoinInfoHandler)
            registerHandler("fankuaiWin", X5FankuaiWinHandler)
            registerHandler("fankuaiAdView", X5FankuaiAdViewHandler)
            registerHandler("widgetGuide", X5WidgetGuideHandler(vm))
            registerHandler("jumpBrowser", OpenUrlHandler)
            registerHandler("calendarPermission", CalendarPermissionHandler)
            registerHandler("redRainCalendar", RedRainCalendarHandler)
            registerHandler("ring", RingHandler)
            registerHandler("noOp", NoOpHandler)
            registerHandler("showDialog", ShowDialogHandler(fragment, webview))
            registerHandler("switchTab", SwitchTabHandler)
            registerHandler("taskRefresh", TaskRefreshHandler)
            registerHandler("videoAd", VideoAdHandler(fragment, rootView, webview))
            // {"taskId"}: after the user turns the auto-install service on, the page hears openAutoDownloadSuccess
            registerHandler("openAutoDownload", ZmX5WebView.WVJBHandler<Any, Any> { data, callback ->
                val activity = fragment.activity as? AppCompatActivity ?: return@WVJBHandler
                // A missing taskId becomes "" through optString. Bad JSON throws out of the
                // handler. Without an AppCompatActivity nothing is answered.
                val taskId = JSONObject(data.toString()).optString("taskId")
                // The observer is added before the settings screen opens, so returning from it
                // reaches the resume check. It is added even when the service already runs.
                activity.lifecycle.addObserver(AutoInstallResumeObserver(activity, taskId, webview, data, callback))
                if (!ServiceChecks.instance.isServiceRunning(AutoInstallService::class.java, activity)) {
                    activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                }
            })
        }
        // vm.value creates the GameViewModel here, so the lazy instances handed to the handlers
        // above are already filled.
        with(vm.value) {
            gameCoin.observe(fragment, X5GameAdCoinObserver(fragment, vm, webview))
            jumpCoin.observe(fragment, X5JumpAdCoinObserver(fragment, vm, webview))
            gameDoubleCoin.observe(fragment, X5GameCoinRefreshObserver)
            jumpDoubleCoin.observe(fragment, X5JumpCoinRefreshObserver)
            widgetTaskDone.observe(fragment, X5TaskRefreshObserver)
        }
    }

    fun registerWebChromeClient(fragment: Fragment, webview: ZmX5WebView, client: WebChromeClient) {
        webview.webChromeClient = client
    }

    fun refreshWebView(webview: ZmX5WebView?) {
        // History is cleared before reload so Back cannot return to pages from before the refresh.
        webview?.clearHistory()
        webview?.reload()
    }

    fun loadUrl(webview: ZmX5WebView, url: String, bundle: Bundle?) = webview.loadUrl(WVJBWebViewHelper.pageUrl(url, bundle))

    fun showAd(url: String, fragment: Fragment, rootView: ViewGroup) = WVJBWebViewHelper.showAd(url, fragment, rootView)

    fun onResumeMusic(webview: ZmX5WebView) = webview.callHandler("toggleMusic", 1)

    fun onPauseMusic(webview: ZmX5WebView) = webview.callHandler("toggleMusic", 0)

    /**
     * gameJsonObject is read when the double action fires, not when the dialog opens, so a later
     * gameResult changes which level is doubled.
     */
    fun showGameAdDialog(fragment: Fragment, coinEntity: GameCoinEntity?, viewModel: GameViewModel, webview: ZmX5WebView) =
        WVJBWebViewHelper.gameDialog(fragment, coinEntity) { viewModel.doubleGameCoin(gameJsonObject.getInt("level")) }

    fun showJumpAdDialog(fragment: Fragment, coinEntity: GameCoinEntity, viewModel: GameViewModel, webview: ZmX5WebView) =
        WVJBWebViewHelper.coinDialog(fragment, "跳跃成功", coinEntity.coin, { viewModel.doubleJumpCoin(jumpJsonObject.getInt("level")) })

    fun showLotteryFailDialog(fragment: Fragment, coin: Int) = WVJBWebViewHelper.showLotteryFailDialog(fragment, coin)

    fun showNormalAdDialog(
        fragment: Fragment, data: String, viewModel: GameViewModel,
        callback: ZmX5WebView.WVJBResponseCallback<Any?>, webview: ZmX5WebView
    ) = WVJBWebViewHelper.pageDialog(fragment, data, "恭喜获得") { callback.onResult("1") }

    fun showDialog(fragment: Fragment, json: String, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) =
        WVJBWebViewHelper.pageDialog(fragment, json, "签到成功") { callback.onResult("1") }

    /** Sign-in reminder on the day [day] days from today. */
    fun addCalendarNotify(day: Int) = addEvent(SIGN_TITLE, SIGN_TEXT, at(day, "09:00"), at(day, "09:30"), null)

    /**
     * The wheel reminder runs from 12:00 to 12:30 on day [day]. Its title is also its description.
     */
    fun addCalendarWheelNotify(day: Int) = addEvent(WHEEL_TITLE, WHEEL_TITLE, at(day, "12:00"), at(day, "12:30"), null)

    /** Daily red-rain reminder from [startTime] to [endTime] ("HH:mm"); a malformed time throws. */
    fun addCalendarRedRain(startTime: String, endTime: String) =
        addEvent(RAIN_TITLE, RAIN_TITLE, at(0, startTime), at(0, endTime), "FREQ=DAILY")

    /** Re-adds the seven days of sign-in reminders from today when the user has them. */
    internal fun renewSignInReminders() {
        // Zero deleted sign-in events means none were added, so nothing is re-added.
        if (deleteEvents(SIGN_TITLE) == 0) return
        // Old wheel reminders are removed too, so re-adding does not duplicate them.
        deleteEvents(WHEEL_TITLE)
        // Days 0..6 give seven reminders, today through six days ahead.
        for (i in 0..6) addCalendarNotify(i)
        addCalendarWheelNotify(0)
    }

    private val resolver get() = BaseApplication.app.contentResolver

    private fun at(day: Int, time: String): Long {
        // Only hour and minute are taken from the parsed value. Strict parsing makes "25:00"
        // throw.
        val t = Calendar.getInstance().apply { this.time = SimpleDateFormat("HH:mm", Locale.US).apply { isLenient = false }.parse(time)!! }
        return Calendar.getInstance().apply {
            // Example: day 1 with "09:00" gives tomorrow at 09:00:00.000 local time. Adding to
            // DAY_OF_YEAR rolls over into the next year.
            add(Calendar.DAY_OF_YEAR, day)
            set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, t.get(Calendar.MINUTE))
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    /**
     * Events are matched by title only, in any calendar. The return value is the number of deleted
     * rows.
     */
    private fun deleteEvents(title: String) = resolver.delete(Events.CONTENT_URI, "${Events.TITLE} = ?", arrayOf(title))

    private fun addEvent(title: String, text: String, start: Long, end: Long, rrule: String?) {
        val event = ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId())
            put(Events.TITLE, title)
            put(Events.DESCRIPTION, text)
            put(Events.DTSTART, start)
            // Repeating events take DURATION instead of DTEND, as the calendar provider expects.
            // Example: 20:00 to 20:10 gives "P600S".
            if (rrule == null) put(Events.DTEND, end) else {
                put(Events.RRULE, rrule)
                put(Events.DURATION, "P${(end - start) / 1000}S")
            }
            put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(Events.HAS_ALARM, 1)
        }
        // A null insert result throws here, before any reminder row is added.
        val id = ContentUris.parseId(resolver.insert(Events.CONTENT_URI, event)!!)
        resolver.insert(Reminders.CONTENT_URI, ContentValues().apply {
            put(Reminders.EVENT_ID, id)
            // MINUTES 0 alerts at the event start.
            put(Reminders.MINUTES, 0)
            put(Reminders.METHOD, Reminders.METHOD_ALERT)
        })
    }

    /** The first calendar on the device, or a new local one. */
    private fun calendarId(): Long {
        // The first row in provider order is used, whichever account it belongs to.
        resolver.query(Calendars.CONTENT_URI, arrayOf(Calendars._ID), null, null, null)?.use {
            if (it.moveToFirst()) return it.getLong(0)
        }
        // Inserting into Calendars needs CALLER_IS_SYNCADAPTER together with the account name and
        // type. The provider rejects an ordinary insert.
        val uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build()
        // A failed insert throws at !! instead of returning an id.
        return ContentUris.parseId(resolver.insert(uri, ContentValues().apply {
            put(Calendars.NAME, ACCOUNT)
            put(Calendars.ACCOUNT_NAME, ACCOUNT)
            put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT)
            put(Calendars.OWNER_ACCOUNT, ACCOUNT)
            put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
            put(Calendars.VISIBLE, 1)
            put(Calendars.SYNC_EVENTS, 1)
            put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        })!!)
    }
}
