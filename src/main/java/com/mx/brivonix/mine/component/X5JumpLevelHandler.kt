package com.mx.brivonix.mine.component

import com.mx.brivonix.mine.viewmodel.GameViewModel
import org.json.JSONObject

class X5JumpLevelHandler(
    val viewModel: Lazy<GameViewModel>,
) : ZmX5WebView.WVJBHandler<Any, Any?> {

    override fun handler(t: Any, wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any?>) {
        try {
            // The payload is saved before winJumpCoin so the jump dialog later doubles the same
            // level. Bad JSON or a missing level answers "0".
            ZmX5WebViewHelper.jumpJsonObject = JSONObject(t.toString())
            viewModel.value.winJumpCoin(
                ZmX5WebViewHelper.jumpJsonObject.getInt("level")
            )
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }


}
