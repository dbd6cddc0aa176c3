/*
 * Hosts a routed web page inside a bridge-enabled WebView, with route arguments injected into the
 * url, show_toolbar and title fields. On first visibility it sets up the toolbar and observers,
 * applies WebView settings, loads the url, and installs a WebViewClient that switches to the
 * offline view (clNetError) when loading fails. Tapping the offline view reloads once the network
 * is back, and MyWebChromeClient shows the WebView again when progress reaches 100. Back presses
 * on the bridged host are passed to the page through the "clickBack" handler, and reward events
 * open a dialog and refresh coin info. Lifecycle callbacks pause, resume and finally destroy the
 * WebView.
 */
package com.mx.brivonix.mine.component

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.mine.R
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import component.ShoesAdditionDialog
import data.ShoesRewardEntity
import kotlinx.android.synthetic.main.fragment_task.*
import livedata.CoinInfoLiveData
import livedata.ShoesRewardLiveData
import selviria.ad.tracking.EventTracker
import selviria.ad.eventbus.BooleanEventBus
import selviria.ad.network.NetworkUtils
import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/module_task/page")
class WebViewPageFragment : BaseFragment() {
    private val PERMISSIONS_REQUEST_CODE = 1
    /**
     * Injected route argument; when it is empty, the ad call in onFragmentFirstVisible falls back
     * to the bundle's "url" string.
     */
    @Autowired
    @JvmField
    var url: String=""
    @Autowired
    @JvmField
    var show_toolbar: Boolean = false
    @Autowired
    @JvmField
    var title: String=""
    /**
     * One dialog instance is reused for every reward, so showShoesAddition dismisses it first if
     * it is still attached before showing it again.
     */
    var shoesAdditionDialog: ShoesAdditionDialog = ShoesAdditionDialog.newInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }

    /**
     * Returning true tells the caller the back press was consumed. The bridge reply arrives
     * asynchronously, so true is returned at once and the route is left only if the page later
     * answers "0". Pages on any other host get default handling (false).
     */
    override fun onBackPressed(): Boolean {
        if (clNetError.isVisible) {
            router.back()
            return true
        }
        if (webview.url?.startsWith("https://pages.example") == true) {
            // the page answers "0" when it has nothing of its own to go back to
            webview.callHandler("clickBack", null) {
                Log.d("back", it.toString())
                if (it == "0") {
                    router.back()
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * The reward's amount, level and image are copied onto the dialog before show is called. Any
     * failure while dismissing or showing is swallowed, so a reward never takes the page down.
     */
    private fun showShoesAddition(shoesReward: ShoesRewardEntity) {
        try {
            shoesAdditionDialog.apply {
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
                amount = shoesReward.amount
                level = shoesReward.level
                imgUrl = shoesReward.img
                show(BaseActivity.activity.supportFragmentManager, "shoesAddition")
            }
        } catch (e: Throwable) {

        }


    }

    /**
     * The WebView is removed from its parent before history and cache (including disk files, via
     * true) are cleared and it is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (webview != null) {
            if (webview.parent != null) {
                (webview.parent as ViewGroup).removeView(webview)
            }
            webview.clearHistory()
            webview.clearCache(true)
            webview.destroy()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSIONS_REQUEST_CODE) return
        val message = permissions.size.toString()
        toast(message)

    }

    /**
     * Does nothing without a context. Registering the chrome client here is what gives
     * MyWebChromeClient its progress callbacks.
     */
    private fun initWebView() {
        if (context == null) return
        WVJBWebViewHelper.registerWebChromeClient(this, webview, MyWebChromeClient())
        val webSettings = webview.getSettings()
        webSettings.setAllowFileAccess(true)
        webSettings.setAppCacheEnabled(true)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
    }

    private fun initClicks() {
        // The offline view doubles as the retry button. It reloads only when the network is
        // available; otherwise it just shows a toast.
        clNetError.setOnClickListener {
            EventTracker.track("user_action", listOf("null", "off_network_page_click", "null", "null"))
            if (NetworkUtils.isNetworkAvailable()) {
                refreshWebView()
            } else {
                toast(R.string.tip_net_error)
            }
        }
    }

    /**
     * The offline view is hidden and the progress bar is shown. The WebView stays hidden (from
     * showErrorView) until MyWebChromeClient sees progress 100.
     */
    private fun refreshWebView(){
        clNetError.setVisibility(View.GONE)
        progressView?.setVisibility(View.VISIBLE)
        WVJBWebViewHelper.refreshWebView(webview)
    }

    /**
     * Resumes the WebView and the bridge's audio, and starts analytics page timing for this class
     * name.
     */
    override fun onResume() {
        super.onResume()
        webview.onResume()
        WVJBWebViewHelper.onResumeMusic(webview)
        MobclickAgent.onPageStart(WebViewPageFragment::class.java.simpleName)
        runCatching {
            var uri = Uri.parse(url)
            var pathName = uri.lastPathSegment
            if (pathName.isNullOrEmpty()) {
                uri.getQueryParameter("game")
            }
        }
    }

    /**
     * initWebView must run before loadUrl so the settings and chrome client apply to the first
     * load.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Any value published on this bus, true or false, reloads the page.
        BooleanEventBus.observe(this, Observer<Boolean> {
            refreshWebView()
        })
        if (show_toolbar){
            toolbar?.setNavigationOnClickListener {
                router.back()
            }
            toolbar?.isVisible = true
            // An empty title falls back to a fixed default label.
            if (title.length > 0){
                name_toolbar.text = title
            }else{
                name_toolbar.text = "提示"
            }


        }
        ShoesRewardLiveData.observe(this,
            Observer<ShoesRewardEntity> {
                if (it != null) {
                    if (it.success) {
                        showShoesAddition(it)
                        CoinInfoLiveData.refresh()
                    }


                }

                // Clearing the value after handling stops a later observer, or the next
                // first-visible pass, from replaying the same reward. Only a reward is cleared: the
                // cleared (null) value comes back here too.
                if (it != null) ShoesRewardLiveData.postValue(null)
            })
        val bundle = arguments
        initWebView()
        WVJBWebViewHelper.loadUrl(webview,url, bundle)
        // A "no_bar" argument of true hides the whole app bar; a missing bundle or key leaves it
        // shown.
        if (bundle != null && bundle.getBoolean(
                "no_bar",
                false
            )
        ) app_bar.visibility = View.GONE

        // Both onReceivedError overloads route to the same offline view, the newer one only for
        // the page itself: a failed image or script leaves the page showing.
        WVJBWebViewHelper.registerHandler(this, webview, root_view, object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                if (request?.isForMainFrame == true) showErrorView()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                showErrorView()
            }
        })

        // For example, url "" with a bundle "url" of "x" passes "x" to showAd. If both are empty,
        // no ad is requested.
        val showAdUrl = if (TextUtils.isEmpty(url)) bundle?.getString("url") else url
        if (!showAdUrl.isNullOrEmpty()) {
            WVJBWebViewHelper.showAd(showAdUrl, this, root_view)
        }

        initClicks()
    }

    /**
     * Hiding the WebView leaves only the offline view visible. MyWebChromeClient restores it after
     * a successful reload.
     */
    private fun showErrorView() {
        EventTracker.track("user_action", listOf("null", "off_network_page_show", "null", "null"))
        clNetError.setVisibility(View.VISIBLE)
        webview.setVisibility(View.GONE)
    }

    /**
     * Mirrors onResume: it pauses the WebView and bridge audio, then ends the analytics page
     * timing.
     */
    override fun onPause() {
        super.onPause()
        webview.onPause()
        WVJBWebViewHelper.onPauseMusic(webview)
        MobclickAgent.onPageEnd(WebViewPageFragment::class.java.simpleName)
        runCatching {
            var uri = Uri.parse(url)
            var pathName = uri.lastPathSegment
            if (pathName.isNullOrEmpty()) {
                uri.getQueryParameter("game")
            }
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        /**
         * The WebView is made visible again only when progress is 100 and the offline view is
         * gone. For example, after an error clNetError is visible and webview is GONE. A retry tap
         * with network hides clNetError, and when the load reaches 100 the webview becomes
         * VISIBLE. If an error arrives while loading, the WebView stays hidden even at 100.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                progressView?.setVisibility(View.GONE)
            } else {
                progressView?.setProgress(newProgress)
            }

            if (webview != null && webview.getVisibility() == View.GONE && clNetError.visibility == View.GONE
                && newProgress == 100
            ) {
                webview.setVisibility(View.VISIBLE)

            }
            super.onProgressChanged(view, newProgress)
        }
    }

}
