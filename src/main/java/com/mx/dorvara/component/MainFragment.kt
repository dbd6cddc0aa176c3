/*
 * Hosts the main screen, a web game page in the layout's wbGame view with a preload image, a
 * network error view and an ad container around it. Push routes arrive three ways: from the
 * activity intent, from sticky "PUSHGO" bus events, and from SysNotifyReceiver.routerPush, which
 * is checked one second after every resume. A routerPush URL that carries coin and ad-type
 * parameters also shows a reward dialog or a video ad. The web view is set up when the fragment
 * first becomes visible, resumed and paused with it, and destroyed with the view. A dialog pool
 * named "main" is started in onActivityCreated and destroyed in onDestroy.
 */
package com.mx.dorvara.component

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.Observer

import app.MyApplication
import app.SysNotifyReceiver

import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.BarHide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.dorvara.R
import com.mx.brivonix.mine.component.GameWVJBWebViewHelper
import com.tencent.bugly.beta.Beta
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.ImmersiveModeUtil
import com.zm.common.router.KueRouter
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LayoutUtils
import com.zm.common.util.LogUtils
import com.zm.common.util.ScreenUtils
import com.zm.common.util.ZMThreadUtils
import com.zm.module.walk.worker.SysNotifyWorkerManager

import configs.Constants
import configs.pushJumpRouterByUrl

import kotlinx.android.synthetic.main.fragment_game.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import selviria.ad.tracking.EventTracker
import com.gyf.immersionbar.ImmersionBar
import selviria.ad.network.NetworkUtils

import repository.SysNotifyRepository

import service.OnBottomNavigationSelected

import utils.NormalAdDialogUtils

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Registered under this path so the router can find the fragment.
 */
@Route(path = "/app/index")
class MainFragment : BaseFragment() {

    var index = 0
    var name = ""
    private var isFirstResume = true

    /**
     * Waits one second off the main thread, then switches to the main thread to read and handle
     * the pending route in SysNotifyReceiver.routerPush. The route is cleared at the end whether
     * routing worked or not, so each stored route is handled at most once.
     */
    private fun delayRouterPush() {
        GlobalScope.launch {
            delay(1000)
            GlobalScope.launch(Dispatchers.Main) {
                var urlStr = SysNotifyReceiver.routerPush
                // An empty string means nothing is pending, so this returns without routing.
                if (urlStr.isEmpty()) return@launch
                val uri = Uri.parse(urlStr)
                val coinParam = uri.getQueryParameter("coin_int")
                val adtypeParam = uri.getQueryParameter("adtype_int")
                val notifyIdParam = uri.getQueryParameter("notify_id_int")
                val notifyShowIdParam = uri.getQueryParameter("notify_show_id_int")
                // These defaults of 0 keep a plain route without reward parameters from showing
                // any dialog below.
                var coin = 0
                var adtype = 0
                var notifyId = 0
                var notifyShowId = 0
                if (coinParam != null && adtypeParam != null) {
                    // Once coin_int and adtype_int are both present, the two notify id parameters
                    // are required too; a non-numeric or missing one drops the route like any other
                    // bad route.
                    try {
                        coin = coinParam.toInt()
                        adtype = adtypeParam.toInt()
                        notifyId = notifyIdParam!!.toInt()
                        notifyShowId = notifyShowIdParam!!.toInt()
                    } catch (e: Exception) {
                        SysNotifyReceiver.routerPush = ""
                        return@launch
                    }
                    // The URL is cut at the character before "coin_int". For
                    // "a/b?coin_int=50&adtype_int=2&notify_id_int=7&notify_show_id_int=9" the '?'
                    // and everything after it go, leaving "a/b". If other parameters came before
                    // coin_int, they stay.
                    val index = urlStr.indexOf("coin_int")
                    urlStr = urlStr.substring(0, index - 1)
                }
                try {
                    // A route ending in "/index" names a bottom tab, so it switches fragments
                    // through the main service instead of pushing a new page.
                    if (urlStr.endsWith("/index")) {
                        (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.switchFragment(urlStr)
                    } else {
                        KueRouter.pushUri(urlStr)
                    }

                    // Both values must be positive. For example, coin 50 with adtype 2 gives
                    // dialog type 1 and the coin dialog, while adtype 3 gives the video branch.
                    if (coin > 0 && adtype > 0) {
                        // adtype 3 plays a video ad; 2 maps to dialog type 1, anything else to 0
                        val dialogType = when (adtype) {
                            2 -> 1
                            3 -> -1
                            else -> 0
                        }
                        if (dialogType == -1) {
                            // After the video, the reward is claimed with a third argument of 0. A
                            // positive amount in the callback opens a follow-up dialog for that
                            // amount.
                            NormalAdDialogUtils.showVideoAdDialog(
                                this@MainFragment,
                                rootAd,
                                "in_notice_video"
                            ) {
                                SysNotifyRepository.receiveNotifyReward(notifyId, notifyShowId, 0) {
                                    if (it != null && it > 0) {
                                        NormalAdDialogUtils.showAdDialog(
                                            this@MainFragment, it,
                                            dialogAdPosition = "in_notice_dialog"
                                        )
                                    }
                                }
                            }
                        } else {
                            // Shows the coin amount with the chosen dialog type. Its callback
                            // claims the reward and, when the returned amount is positive, opens a
                            // second dialog the same way as the video branch.
                            NormalAdDialogUtils.showAdDialog(
                                this@MainFragment,
                                coin,
                                dialogType,
                                "",
                                "金币翻倍",
                                "in_notice_video",
                                "in_notice_dialog"
                            ) {
                                SysNotifyRepository.receiveNotifyReward(notifyId, notifyShowId) {
                                    if (it != null && it > 0) {
                                        NormalAdDialogUtils.showAdDialog(
                                            this@MainFragment, it,
                                            dialogAdPosition = "in_notice_dialog"
                                        )
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    SysNotifyReceiver.routerPush = ""
                }
                // Cleared on every path that reaches this point, so the next resume does not
                // replay the same route.
                SysNotifyReceiver.routerPush = ""
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the layout whose views (wbGame, clNetError, ivPreload, frameAd, containerAd,
        // rootAd) the rest of the class uses through synthetic properties.
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Full screen is requested before super.onCreate. pushGO then handles any push carried by
        // the launching intent.
        ImmersiveModeUtil.requestFullScreen(BaseActivity.activity)
        super.onCreate(savedInstanceState)
        pushGO()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This pool is paired with DialogPoolManager.destroy("main") in onDestroy.
        DialogPoolManager.create("main").start()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        Beta.checkUpgrade(false, false)
        // Only when initDeviceIdListener returns true, a tracking event is sent and the stack
        // check runs on a background thread after three seconds.
        if (MyApplication.initDeviceIdListener()) {
            ZMThreadUtils.runDelayInSubThread(3000) {
                EventTracker.track("o", listOf("1"))
                MyApplication.checkStackEmpty()
            }
        }
        // Rounds the corners of the ad frame by 6dp, converted to pixels.
        LayoutUtils.setClipViewCornerRadius(frameAd, ScreenUtils.dpToPx(6f).toInt())
        initWebView()
        context?.let {
            // The notification worker starts only while DYNAMIC_REVIEW_STATE is false.
            if (!Constants.DYNAMIC_REVIEW_STATE) {
                SysNotifyWorkerManager(it).startWorker()
            }
        }

        if (activity != null) {
            // Transparent status bar with light icons, black navigation bar, both bars shown.
            ImmersionBar.with(this).run {
                statusBarDarkFont(false)
                statusBarColor(android.R.color.transparent)
                navigationBarColor(R.color.black)
                hideBar(BarHide.FLAG_SHOW_BAR)
                init()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogPoolManager.destroy("main")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The web view is removed from its parent before its history and cache are cleared and it
        // is destroyed.
        if (wbGame != null) {
            if (wbGame.parent != null) {
                (wbGame.parent as ViewGroup).removeView(wbGame)
            }
            wbGame.clearHistory()
            wbGame.clearCache(true)
            wbGame.destroy()

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a route stored while the fragment was in the background is
        // handled when it returns.
        delayRouterPush()
        isFirstResume = false
        MobclickAgent.onPageStart(MainFragment::class.java.simpleName)
        wbGame.onResume()
        if (wbGame != null) {
            // Passes 1 to the page on resume. onPause passes 0, so the page can tell when it is in
            // the foreground.
            with(GameWVJBWebViewHelper) { wbGame.checkToggle(1) }
        }
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(MainFragment::class.java.simpleName)
        wbGame.onPause()
        if (wbGame != null) {
            with(GameWVJBWebViewHelper) { wbGame.checkToggle(0) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results to the helper so flows the web page started get their results.
        GameWVJBWebViewHelper.onActivityResult(requestCode, resultCode, data)
    }

    private fun initWebView() {
        // Without a context no setup happens, and the page is never loaded.
        if (context == null) {
            return
        }
        // The chrome client shows or hides the preload image by load progress.
        GameWVJBWebViewHelper.registerWebChromeClient(this, wbGame, MyWebChromeClient())
        wbGame.settings.apply {
            allowFileAccess = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        wbGame.loadUrl("https://game.example/")

        // A retry tap reloads only when the network is available. It shows the preload image and
        // hides the error view and ad container first. Otherwise it only shows a toast.
        clNetError.setOnClickListener {
            if (NetworkUtils.isNetworkAvailable()) {
                ivPreload.visibility = View.VISIBLE
                clNetError.visibility = View.GONE
                containerAd?.visibility = View.GONE
                GameWVJBWebViewHelper.refreshWebView(wbGame)
            } else {
                toast(R.string.tip_net_error)
            }
        }
        // A load error of the page itself, in both the modern and the legacy callback form,
        // switches to the error view; a failed image or script does not.
        GameWVJBWebViewHelper.registerHandler(this, wbGame, requireView().findViewById(R.id.rootAd) , containerAd, frameAd, object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                if (request?.isForMainFrame == true) showErrorView()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showErrorView()
            }
        })
    }

    /**
     * Hides the preload image and ad container so only the error view shows over the page.
     */
    private fun showErrorView() {
        ivPreload.visibility = View.GONE
        clNetError.visibility = View.VISIBLE
        containerAd?.visibility = View.GONE
    }

    inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Progress above 60 hides the preload image, so 61 hides it and 60 shows it. Safe
            // calls cover the case where the views are already gone.
            if (newProgress > 60) {
                ivPreload?.visibility = View.GONE
            } else {
                ivPreload?.visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Routes the intent's "push" URL on the main thread, then removes the extra and resets
     * Constants.intentKey and intentValue so the same push is not routed again. After one second
     * it observes the sticky "login" event.
     */
    fun pushGO() {
        GlobalScope.launch(Dispatchers.Main) {
            val urlStr = activity?.intent?.getStringExtra("push")
            LogUtils.tag("KueRouter").d("main PUSHGO = " + urlStr)
            if (!urlStr.isNullOrEmpty()) {
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.pushJumpRouterByUrl(urlStr)
                activity?.intent?.removeExtra("push")
                Constants.intentKey = "none"
                Constants.intentValue = ""
            }
            delay(1000)
            LiveEventBus.get("login", Boolean::class.java)
                .observeSticky(this@MainFragment, Observer<Boolean> {
                    if (it == true) {
                        // Posting false replaces the sticky true, so a later observer does not
                        // open the login page again.
                        LiveEventBus.get("login", Boolean::class.java).post(false)
                        KueRouter.push("/module_mine/index/login")
                    }
                })
        }
        // Sticky observer, so the most recent Intent posted on "PUSHGO" is delivered once this
        // fragment starts observing. It routes it the same way as the launch intent and clears the
        // same state.
        LiveEventBus.get("PUSHGO", Intent::class.java).observeSticky(this, Observer {
            val urlStr = it.getStringExtra("push")
            if (!urlStr.isNullOrEmpty()) {
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.pushJumpRouterByUrl(urlStr)
                activity?.intent?.removeExtra("push")
                Constants.intentKey = "none"
                Constants.intentValue = ""
            }
        })
    }

    override fun onBackPressed(): Boolean {
        // Every back press is sent to the page handler "returnBackStageCallBack". Returning true
        // always reports the press as handled here.
        wbGame.callHandler("returnBackStageCallBack")
        return true
    }

}
