/*
 * Reads coin from the page's JSON and shows the lottery fail dialog with that amount; a missing or
 * non-numeric coin sends "0" and shows no dialog.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class LotteryFailHandler(
    private val fragment: Fragment
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val coin = JSONObject(data.toString()).getInt("coin")
            WVJBWebViewHelper.showLotteryFailDialog(fragment, coin)
            callback.onResult("1")
        } catch (t: Throwable) {
            callback.onResult("0")
        }
    }
}
