package com.mx.brivonix.mine.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "<target>$$ARouter$$Autowired"
class `WebViewPageFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as WebViewPageFragment
        // Each field keeps its current value when its key is absent; a fragment with no arguments
        // bundle throws here.
        substitute.url = substitute.arguments!!.getString("url") ?: substitute.url
        substitute.show_toolbar = substitute.arguments!!.getBoolean("show_toolbar", substitute.show_toolbar)
        substitute.title = substitute.arguments!!.getString("title") ?: substitute.title
    }
}
