/*
 * Bridge handler for a game result sent by the web page. On success it asks the view model to
 * award coins for the reported level; otherwise it shows the game ad dialog with no coin entity.
 * The page gets "1" when handling finishes and "0" on any failure.
 */
package com.mx.brivonix.mine.component

import androidx.fragment.app.Fragment
import com.mx.brivonix.mine.viewmodel.GameViewModel
import org.json.JSONObject

class X5GameResultHandler(
    val viewModel: Lazy<GameViewModel>,
    val fragment: Fragment,
    val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any?> {

    override fun handler(t: Any, wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any?>) {
        try {
            // The parsed object is stored on the shared helper, so later readers of gameJsonObject
            // see this result. A missing key below throws and yields "0".
            ZmX5WebViewHelper.gameJsonObject = JSONObject(t.toString())
            if (ZmX5WebViewHelper.gameJsonObject.getBoolean("isSuccess")) {
                // Example: {"isSuccess":true,"level":3} calls winGameCoin(3).
                viewModel.value.winGameCoin(
                    ZmX5WebViewHelper.gameJsonObject.getInt("level")
                )
            } else {
                ZmX5WebViewHelper.showGameAdDialog(
                    fragment,
                    coinEntity = null,
                    viewModel = viewModel.value,
                    webview = webview
                )
            }
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }


}
