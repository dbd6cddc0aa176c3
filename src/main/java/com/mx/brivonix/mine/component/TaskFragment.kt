/*
 * Shows a web task page inside a tab, driven through WVJBWebViewHelper and its JavaScript bridge.
 * On first visibility it applies WebView settings, registers a page client, and loads url with the
 * argument bundle. Lifecycle callbacks forward resume, pause and destroy to the WebView. Load
 * errors swap the WebView for a network-error panel, and a tap on that panel retries. Page
 * progress hides the bar and brings the WebView back, while back presses are first offered to the
 * page through the "clickBack" handler.
 */
package com.mx.brivonix.mine.component

import android.content.Intent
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
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.brivonix.mine.R
import com.umeng.analytics.MobclickAgent
import com.zm.common.TabFragment
import com.zm.common.util.LogUtils
import kotlinx.android.synthetic.main.fragment_task.*
import selviria.ad.eventbus.BooleanEventBus
import selviria.ad.tracking.EventTracker
import selviria.ad.network.NetworkUtils
import service.ITaskFragment
import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/module_task/index")
class TaskFragment : TabFragment(), ITaskFragment {


    /**
     * Filled by the generated injector from the "url" argument, and read when the page first
     * becomes visible.
     */
    @Autowired
    @JvmField
    var url = ""

    override val pageName = "zz_page"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_task, container, false)


    override fun onResume() {
        super.onResume()
        webview.onResume()

        MobclickAgent.onPageStart(this.javaClass.simpleName)
        WVJBWebViewHelper.updateCalendar(this)

    }

    override fun onPause() {
        super.onPause()
        webview.onPause()

        MobclickAgent.onPageEnd(this.javaClass.simpleName)
    }

    /**
     * Each time the tab becomes visible, it logs show events and asks the page to reload task
     * data.
     */
    override fun onVisible() {
        super.onVisible()
        EventTracker.track("user_action", listOf("null", "zz_show", "null", "null"))
        EventTracker.track("zz_s", listOf())
        updateTask()
    }

    private fun initClicks() {
        clNetError.setOnClickListener {
            EventTracker.track("user_action", listOf("null", "off_network_page_click", "null", "null"))
            // A retry only reloads when the network is available; otherwise the error panel stays
            // and a toast explains why.
            if (NetworkUtils.isNetworkAvailable()) {
                refreshWebView()
            } else {
                toast(R.string.tip_net_error)
            }
        }
    }


    /**
     * Hides the error panel and shows progress, but leaves the WebView hidden; MyWebChromeClient
     * makes it visible again at 100% progress.
     */
    fun refreshWebView() {
        clNetError.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
        WVJBWebViewHelper.refreshWebView(webview)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webview.destroy()
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Any Boolean posted on the bus triggers a reload, whatever its value; the observer is
        // tied to this fragment's lifecycle.
        BooleanEventBus.observe(this, Observer<Boolean> {
            refreshWebView()
        })
        val bundle = arguments
        // Runs before loadUrl so the chrome client and cache settings already apply to the first
        // load.
        initWebView()

        // After each finished load it calls updateTask. The newer error callback only reacts to
        // main-frame failures, while the legacy overload shows the error view for any error.
        WVJBWebViewHelper.registerHandler(this, webview, root_view, object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                updateTask()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                if (request?.isForMainFrame == true) showErrorView()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showErrorView()
            }
        })


        LogUtils.tag("h5-urlTrack").i(url)
        WVJBWebViewHelper.loadUrl(webview, url, bundle)


        // The app bar is hidden only when "no_bar" is true; a missing bundle or key keeps it.
        if (bundle?.getBoolean("no_bar", false) == true) {
            app_bar.visibility = View.GONE
        }


        initClicks()
    }

    private fun initWebView() {
        // Without a context, setup is skipped, but the caller still registers handlers and loads
        // the URL.
        if (context == null) {
            return
        }
        WVJBWebViewHelper.registerWebChromeClient(this, webview, MyWebChromeClient())

        val webSettings = webview.settings
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /**
     * Calls the page's "sign" handler and then "updateTask".
     */
    override fun refresh() {
        webview?.callHandler("sign")
        updateTask()
    }

    private fun showErrorView() {
        EventTracker.track("user_action", listOf("null", "off_network_page_show", "null", "null"))
        clNetError.visibility = View.VISIBLE
        // The WebView stays hidden until a load reaches 100% while the error panel is hidden.
        webview.visibility = View.GONE
    }

    fun updateTask() {
        webview?.callHandler("updateTask")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        WVJBWebViewHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed(): Boolean {
        // The task page handles back itself; "0" means it has nothing left to go back to.
        if (webview.url?.startsWith("https://h5-task.example") == true) {
            // The page answers asynchronously, so back is consumed immediately and router.back()
            // runs later, from the callback.
            webview.callHandler("clickBack", null, object : WVJBWebView.WVJBResponseCallback<Any> {
                override fun onResult(result: Any?) {
                    if (result == "0") {
                        router.back()
                    }
                }

            })
            return true
        }
        // Returns false for any other page so the caller handles back normally.
        return false
    }

    inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.progress = newProgress
            }

            // Example: an error hid the WebView, and a retry then hid the error panel. When
            // progress hits 100, the WebView is shown again; if the panel is still visible, the
            // WebView stays hidden.
            if (this@TaskFragment.webview != null && webview!!.visibility == View.GONE && clNetError.visibility == View.GONE && newProgress == 100) {
                webview!!.visibility = View.VISIBLE
            }
            super.onProgressChanged(webView, newProgress)
        }


    }


}
