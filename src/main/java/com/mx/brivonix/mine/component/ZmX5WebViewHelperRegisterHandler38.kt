package com.mx.brivonix.mine.component

import com.mx.brivonix.mine.viewmodel.GameViewModel
import kotlin.Lazy
import kotlin.reflect.KProperty
import org.json.JSONObject

class ZmX5WebViewHelperRegisterHandler38(
    val viewModel: Lazy<GameViewModel>,
    val viewModelMetadata: KProperty<*>
) : ZmX5WebView.WVJBHandler<Any, Any?> {

    override fun handler(t: Any, wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any?>) {
        try {
            ZmX5WebViewHelper.jumpJsonObject = JSONObject(t.toString())
            viewModel.value.h(
                ZmX5WebViewHelper.jumpJsonObject.getInt("level")
            )
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }


}
