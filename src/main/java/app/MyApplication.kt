package app

import android.content.Context
import android.content.pm.ApplicationInfo
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.bugly.Bugly
import com.umeng.analytics.MobclickAgent
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import configs.Constants

/** The app's application base: routing from the start, the SDKs once [init] is called (after the user agreed). */
open class MyApplication : BaseApplication() {
    private var initialized = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        // ARouter finds no route tables by scanning here: register them (and its own) first, as its Gradle plugin does
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java).apply { isAccessible = true }
        listOf("Root\$\$arouterapi", "Providers\$\$arouterapi", "Root\$\$app", "Providers\$\$app")
            .forEach { register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$it") }
        ARouter.init(this)
    }

    /** Starts the SDKs; later calls do nothing. */
    fun init() {
        if (initialized) return
        initialized = true
        // pages are tracked by the fragments (onPageStart/onPageEnd)
        MobclickAgent.openActivityDurationTrack(false)
        // crash reports and the upgrade module (Beta) that MainFragment's upgrade check runs on; a debug build logs to logcat
        Bugly.init(this, Constants.BUGLY_APP_ID, applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }

    protected fun isMainProcess() = getProcessName() == packageName

    companion object {
        var instance: MyApplication? = null

        fun context(): Context = instance!!

        fun getAppContext(): Context = instance!!

        /** True once the device id (UDI) is known, so reports bound to the device can be sent. */
        fun initDeviceIdListener() = Constants.UDI.isNotEmpty()

        /** Whether no activity of the app is open. */
        fun checkStackEmpty() = BaseActivity.getContext() == null
    }
}
