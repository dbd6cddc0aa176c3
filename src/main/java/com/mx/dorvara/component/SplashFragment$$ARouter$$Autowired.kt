package com.mx.dorvara.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the class name "<target>$$ARouter$$Autowired"
class `SplashFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    /**
     * Reached through ARouter.inject in BaseFragment.onCreate.
     */
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SplashFragment
        // Arguments must be set. An absent key keeps the field's current value.
        substitute.isHotstartBack = substitute.arguments!!.getBoolean("isHotstartBack", substitute.isHotstartBack)
    }
}
