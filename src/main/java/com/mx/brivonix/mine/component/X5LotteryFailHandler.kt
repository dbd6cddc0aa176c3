/*
 * Bridge handler that reads the "coin" amount from the page's JSON and shows the lottery fail
 * dialog with it. It answers "1", or "0" when parsing or the dialog throws.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import org.json.JSONObject

class X5LotteryFailHandler(
    val fragment: Fragment
) : ZmX5WebView.WVJBHandler<Any, Any?> {

    override fun handler(t: Any, wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any?>) {
        try {
            var jsonObj = JSONObject(t.toString())
            // A missing or non-integer "coin" throws here, so no dialog appears.
            var coin = jsonObj.getInt("coin");
            ZmX5WebViewHelper.showLotteryFailDialog(
                fragment,
                coin = coin
            )
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }


}
