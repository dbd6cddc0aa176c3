package com.mx.brivonix.mine.component

import ad.AdPoolFactory
import ad.AdViewFactory
import ad.repository.AdConfigManager
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.mx.brivonix.mine.model.GameCoinEntity
import com.mx.brivonix.mine.viewmodel.GameViewModel
import com.tbruyelle.rxpermissions2.RxPermissions
import org.json.JSONObject
import selviria.ad.permission.PermissionChecker
import utils.webview.ZmWebViewClient
import wendu.webviewjavascriptbridge.WVJBWebView

/** The JS bridge of the task pages on the system WebView (TaskFragment, WebViewPageFragment). */
object WVJBWebViewHelper {
    /**
     * lateinit: the double-coin buttons read "level" from these and throw if nothing has assigned
     * them yet.
     */
    lateinit var gameJsonObject: JSONObject
    lateinit var jumpJsonObject: JSONObject

    /** Route parameters of the page itself; the bundle's other entries are the page's public parameters. */
    private val PAGE_KEYS = setOf("url", "title", "show_toolbar", "no_bar")

    fun registerHandler(fragment: Fragment, webview: WVJBWebView, rootView: ViewGroup, webViewClient: WebViewClient) {
        webview.webViewClient = ZmWebViewClient(webViewClient, false)
        // The handlers get the Lazy itself; the observers below resolve it, so the view model
        // exists by the end of this call.
        val vm = lazy { ViewModelProvider(fragment).get(GameViewModel::class.java) }
        with(webview) {
            registerHandler("goWebViewPage", OpenUrlHandler)
            registerHandler("setValue", SaveSpHandler)
            registerHandler("callPhone", CallPhoneHandler)
            registerHandler("showNormalAdVideo", NormalAdVideoHandler(fragment, rootView, webview))
            registerHandler("normalAdDialog", NormalAdDialogHandler(fragment, vm, webview))
            registerHandler("back", BackHandler)
            registerHandler("coinInfo", CoinInfoHandler)
            registerHandler("fankuaiWin", FankuaiWinHandler)
            registerHandler("fankuaiAdView", FankuaiAdViewHandler)
            registerHandler("gameResult", GameResultHandler(vm, fragment, webview))
            registerHandler("jumpLevel", JumpLevelHandler(vm))
            registerHandler("lotteryFail", LotteryFailHandler(fragment))
            registerHandler("gameVideo", GameVideoHandler(fragment, rootView, webview))
            registerHandler("wechatBind", WechatBindHandler)
            registerHandler("widgetGuide", WidgetGuideHandler(vm))
            registerHandler("signInDialog", SignInDialogHandler(fragment, webview))
        }
        with(vm.value) {
            // The fragment, not its view, is the owner, so these stop only when the fragment is
            // destroyed.
            gameCoin.observe(fragment, GameAdCoinObserver(fragment, vm, webview))
            jumpCoin.observe(fragment, JumpAdCoinObserver(fragment, vm, webview))
            gameDoubleCoin.observe(fragment, GameCoinRefreshObserver)
            jumpDoubleCoin.observe(fragment, JumpCoinRefreshObserver)
            widgetTaskDone.observe(fragment, TaskRefreshObserver)
        }
    }

    fun registerWebChromeClient(fragment: Fragment, webview: WVJBWebView, client: WebChromeClient) =
        GameWVJBWebViewHelper.registerWebChromeClient(fragment, webview, client)

    fun refreshWebView(webview: WVJBWebView?) = GameWVJBWebViewHelper.refreshWebView(webview)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        GameWVJBWebViewHelper.onActivityResult(requestCode, resultCode, data)

    fun loadUrl(webview: WVJBWebView, url: String, bundle: Bundle?) = webview.loadUrl(pageUrl(url, bundle))

    internal fun pageUrl(url: String, bundle: Bundle?): String {
        // An empty url falls back to the bundle's "url"; when both are empty the result is an
        // empty uri.
        val uri = Uri.parse(url.ifEmpty { bundle?.getString("url") ?: "" }).buildUpon()
        bundle?.keySet()?.filter { it !in PAGE_KEYS }?.forEach { uri.appendQueryParameter(it, bundle.get(it)?.toString()) }
        return uri.build().toString()
    }

    /** The ad position a page names in its url's `adName` parameter, shown in a container of its own over [rootView]'s page. */
    fun showAd(url: String, fragment: Fragment, rootView: ViewGroup) {
        // No adName parameter means no ad and no container.
        val name = Uri.parse(url).getQueryParameter("adName") ?: return
        // Each call adds a new full-width container with content height at the bottom of the page.
        loadAd(fragment, name, FrameLayout(rootView.context).also { rootView.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)) })
    }

    internal fun loadAd(fragment: Fragment, name: String, container: ViewGroup) {
        // Blacklisted devices and positions without scripts are skipped before any request is
        // made.
        if (AdConfigManager.hasBlackConfig() || !AdConfigManager.hasValidScripts(name)) return
        // Observed with the fragment, so an answer arriving after it is destroyed is dropped.
        AdViewFactory.requestAd(name)?.observe(fragment) { info -> if (info != null && info.success) AdPoolFactory.loadAd(info, container) }
    }

    fun onResumeMusic(webview: WVJBWebView) = webview.callHandler("toggleMusic", 1)

    fun onPauseMusic(webview: WVJBWebView) = webview.callHandler("toggleMusic", 0)

    /** Renews the sign-in reminders (the next seven days) when the user has them and the calendar may be written. */
    fun updateCalendar(fragment: Fragment) {
        val activity = fragment.activity ?: return
        // Only checks, never asks: without both permissions nothing changes.
        if (PermissionChecker.check(activity, android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)) {
            ZmX5WebViewHelper.renewSignInReminders()
        }
    }

    fun callPhoneGranted(rx: RxPermissions, data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) =
        PhoneDialFromSource(PhoneDialSource(data, callback)).dial()

    /**
     * "level" is read when the button is pressed, from whatever gameJsonObject holds at that
     * moment.
     */
    fun showGameAdDialog(fragment: Fragment, coinEntity: GameCoinEntity?, viewModel: GameViewModel, webview: WVJBWebView) =
        gameDialog(fragment, coinEntity) { viewModel.doubleGameCoin(gameJsonObject.getInt("level")) }

    fun showJumpAdDialog(fragment: Fragment, coinEntity: GameCoinEntity, viewModel: GameViewModel, webview: WVJBWebView) =
        coinDialog(fragment, "跳跃成功", coinEntity.coin, { viewModel.doubleJumpCoin(jumpJsonObject.getInt("level")) })

    /**
     * No double action here, so the single button only closes the dialog.
     */
    fun showLotteryFailDialog(fragment: Fragment, coin: Int) = coinDialog(fragment, "未中奖", coin)

    fun showNormalAdDialog(
        fragment: Fragment, data: String, viewModel: GameViewModel,
        callback: WVJBWebView.WVJBResponseCallback<Any>, webview: WVJBWebView
    ) = pageDialog(fragment, data, "恭喜获得") { callback.onResult("1") }

    fun signInShowDialog(fragment: Fragment, data: String, callback: WVJBWebView.WVJBResponseCallback<Any>, webview: WVJBWebView) =
        pageDialog(fragment, data, "签到成功") { callback.onResult("1") }

    /**
     * A null entity means the level failed: no coins are shown and there is no double button.
     */
    internal fun gameDialog(fragment: Fragment, coinEntity: GameCoinEntity?, double: () -> Unit) =
        if (coinEntity == null) coinDialog(fragment, "闯关失败", null) else coinDialog(fragment, "闯关成功", coinEntity.coin, double)

    /** A dialog the page asks for with {"coin", "adName"?}; the page hears "1" when it closes. */
    internal fun pageDialog(fragment: Fragment, data: String, title: String, onClose: () -> Unit) {
        // Throws JSONException when data is not a JSON object.
        val json = JSONObject(data)
        val ad = fragment.activity?.let { FrameLayout(it) }
        // With no adName or no activity there is no ad; otherwise the ad's container becomes the
        // dialog's view.
        json.optString("adName").takeIf { it.isNotEmpty() && ad != null }?.let { loadAd(fragment, it, ad!!) }
        // A missing coin shows "+0". onClose fires on any dismissal, whether by the button or not.
        coinDialog(fragment, title, json.optInt("coin"), view = ad, onClose = onClose)
    }

    /** A plain dialog with the coin amount; [double] asks for double coins, [onClose] runs when it is closed. */
    internal fun coinDialog(
        fragment: Fragment, title: String, coin: Int?, double: (() -> Unit)? = null,
        view: View? = null, onClose: (() -> Unit)? = null
    ) {
        // Without an activity no dialog appears and onClose never runs. With no double action the
        // positive button only dismisses.
        AlertDialog.Builder(fragment.activity ?: return).setTitle(title)
            .setMessage(if (coin == null) "再接再厉" else "+$coin 金币").setView(view)
            .setPositiveButton(if (double == null) "好的" else "金币翻倍") { _, _ -> double?.invoke() }
            .setOnDismissListener { onClose?.invoke() }
            .show()
    }
}
