package com.mx.brivonix.mine.component

import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity

/** A web page in its own screen: extra "url", with a back bar unless extra "no_bar" is true. */
@Route(path = "/module_mine/index/secrets_hw")
class CustomerServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // A plain WebViewClient keeps links inside this WebView instead of handing them to a
            // browser.
            webViewClient = WebViewClient()
            // Without a "url" extra the page stays blank.
            loadUrl(intent.getStringExtra("url") ?: "about:blank")
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            if (!intent.getBooleanExtra("no_bar", false)) addView(TextView(context).apply {
                text = "‹ 返回"
                textSize = 17f
                setPadding(40, 30, 40, 30)
                setOnClickListener { finish() }
            })
            // Height 0 with weight 1 lets the web view fill whatever the bar leaves.
            addView(web, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        })
    }
}
