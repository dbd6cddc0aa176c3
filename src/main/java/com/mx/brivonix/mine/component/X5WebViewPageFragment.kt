/*
 * X5WebViewPageFragment is an ARouter-routed fragment that shows one URL in a Tencent X5 WebView.
 * Its injected fields (url, show_toolbar, title) are read once, in onFragmentFirstVisible. That
 * method sets up the toolbar, the observers, the web settings, the page load, the error client and
 * the ad. A load error hides the web view and shows clNetError. Tapping that panel reloads only
 * when the network is up. MyWebChromeClient then shows the web view again at 100% progress. Pause,
 * resume and view destruction are passed on to the web view.
 */
package com.mx.brivonix.mine.component

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.mine.R
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import component.ShoesAdditionDialog
import data.ShoesRewardEntity
import java.net.MalformedURLException
import java.net.URL
import kotlinx.android.synthetic.main.fragment_x5webviewpage.*
import livedata.CoinInfoLiveData
import livedata.ShoesRewardLiveData
import selviria.ad.tracking.EventTracker
import selviria.ad.eventbus.BooleanEventBus
import selviria.ad.network.NetworkUtils

@Route(path = "/module_task/x5page")
class X5WebViewPageFragment : BaseFragment() {
    /**
     * Stays empty when no "url" argument is given. onFragmentFirstVisible then falls back to the
     * Bundle for the ad URL.
     */
    @JvmField
    @Autowired
    var url: String = ""

    @JvmField
    @Autowired
    var show_toolbar: Boolean = false

    @JvmField
    @Autowired
    var title: String = ""

    private val PERMISSIONS_REQUEST_CODE = 1

    /**
     * One dialog instance is reused for every reward. showShoesAddition dismisses it first if it
     * is still added, so it can be shown again.
     */
    var shoesAdditionDialog = ShoesAdditionDialog.newInstance()

    private fun initClicks() {
        // Retry path: refreshWebView clears the error panel, and the web view stays hidden until
        // progress reaches 100.
        clNetError.setOnClickListener {
            EventTracker.track("user_action", listOf("null", "off_network_page_click", "null", "null"))
            if (NetworkUtils.isNetworkAvailable()) {
                refreshWebView()
            } else {
                toast(R.string.tip_net_error)
            }
        }
    }

    private fun initWebView() {
        // Returns early when the fragment is detached, leaving the web view unconfigured.
        if (context == null) return
        ZmX5WebViewHelper.registerWebChromeClient(this, x5webview, MyWebChromeClient())
        x5webview.settings.apply {
            allowFileAccess = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    private fun refreshWebView() {
        clNetError.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
        ZmX5WebViewHelper.refreshWebView(x5webview)
    }

    /**
     * Hiding x5webview here is why onProgressChanged has to make it visible again after a
     * successful reload.
     */
    private fun showErrorView() {
        EventTracker.track("user_action", listOf("null", "off_network_page_show", "null", "null"))
        clNetError.visibility = View.VISIBLE
        x5webview.visibility = View.GONE
    }

    private fun showShoesAddition(shoesReward: ShoesRewardEntity) {
        // Any Throwable while showing the dialog is caught and dropped, so it never reaches the
        // reward observer.
        try {
            if (shoesAdditionDialog?.isAdded == true) {
                shoesAdditionDialog!!.dismissAllowingStateLoss()
            }
            shoesAdditionDialog!!.amount = shoesReward.amount
            shoesAdditionDialog!!.level = shoesReward.level
            shoesAdditionDialog!!.imgUrl = shoesReward.img
            shoesAdditionDialog!!.show(BaseActivity.activity.supportFragmentManager, "shoesAddition")
        } catch (e: Throwable) {
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {

            // For example, progress 40 sets the bar to 40, and progress 100 hides the bar instead
            // of setting it.
            if (newProgress == 100) {
                progressView?.let {
                    it.visibility = View.GONE
                }
            } else {
                progressView?.let {
                    it.progress = newProgress
                }
            }

            // The page is shown again only if no error panel is up. A load that failed keeps
            // showing clNetError even at 100.
            if (x5webview != null && x5webview.visibility == View.GONE && clNetError.visibility == View.GONE && newProgress == 100) {
                x5webview.visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_x5webviewpage, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The view is detached from its parent before destroy. History and cache are cleared
        // before that.
        if (x5webview != null) {
            if (x5webview.getParent() != null) {
                (x5webview.getParent() as ViewGroup).removeView(x5webview)
            }
            x5webview.clearHistory()
            x5webview.clearCache(true)
            x5webview.destroy()
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Every emission reloads the page, whatever the Boolean value.
        BooleanEventBus.observe(this, Observer {
            refreshWebView()
        })
        if (show_toolbar) {
            toolbar?.let {
                it.setNavigationOnClickListener({ view -> router.back() })
            }
            toolbar?.let {
                it.isVisible = true
            }
            // An empty title falls back to a fixed default string.
            if (title.length > 0) name_toolbar.text = title
            else name_toolbar.text = "提示"
        }
        // The dialog and the coin refresh happen only on success. Any non-null value is then
        // replaced by null, so one reward is handled once. The null that comes back to the
        // observer does nothing.
        ShoesRewardLiveData.observe(this, Observer<ShoesRewardEntity?>() {
            if (it != null && it.success) {
                showShoesAddition(it)
                CoinInfoLiveData.refresh()
            }
            if (it != null) ShoesRewardLiveData.postValue(null)
        })
        // The whole arguments Bundle goes to loadUrl. A "no_bar" flag of true hides the app bar.
        var publicParameters: Bundle? = arguments
        initWebView()
        ZmX5WebViewHelper.loadUrl(x5webview, url, publicParameters)
        if (publicParameters?.getBoolean("no_bar", false) == true) {
            app_bar.visibility = View.GONE
        }
        //统一注册webView H5 交互侧jsbridge

        var domain: String? = null
        try {
            var uri = URL(url)
            domain = uri.getProtocol() + "://" + uri.getHost()

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        ZmX5WebViewHelper.registerHandler(this, x5webview, root_view, object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only main-frame failures show the error view. Failed subresources are ignored.
                // The older overload below shows the error view for every error.
                if (request?.isForMainFrame == true) showErrorView()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showErrorView()
            }
        }, domain)
        // Uses the "url" argument when the injected field is empty, and shows no ad when both are
        // empty.
        val url_ad = if(TextUtils.isEmpty(this.url))publicParameters?.getString("url") else this.url
        if (!url_ad.isNullOrEmpty())
        {
            ZmX5WebViewHelper.showAd(url_ad,this,root_view)
        }
        initClicks()
    }

    /**
     * Pause and resume both stop or restart the web view and its music. They also bracket the
     * analytics page timing, so the two must stay paired.
     */
    override fun onPause() {
        super.onPause()
        x5webview.onPause()
        ZmX5WebViewHelper.onPauseMusic(x5webview)
        MobclickAgent.onPageEnd(X5WebViewPageFragment::class.java.simpleName)
        runCatching {
            val parseUri = Uri.parse(url)
            if (parseUri.lastPathSegment.isNullOrEmpty()) {
                parseUri.getQueryParameter("game")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        x5webview.onResume()
        ZmX5WebViewHelper.onResumeMusic(x5webview)
        MobclickAgent.onPageStart(X5WebViewPageFragment::class.java.simpleName)
        runCatching {
            val parseUri = Uri.parse(url)
            if (parseUri.lastPathSegment.isNullOrEmpty()) {
                parseUri.getQueryParameter("game")
            }
        }
    }

    override fun onBackPressed(): Boolean {
        if (clNetError.visibility == View.VISIBLE) {
            router.back()
            return true
        }
        if (x5webview.url?.startsWith("https://h5.example") == true) {
            x5webview.callHandler("clickBack", null, object : ZmX5WebView.WVJBResponseCallback<Any>() {
                override fun onResult(data: Any) {
                    Log.d("back", data.toString())
                    if (data == "0") {
                        router.back()
                    }
                }
            })
            return true
        } else {
            return false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_REQUEST_CODE -> {
                toast(permissions.size.toString())
            }
        }
    }
}
