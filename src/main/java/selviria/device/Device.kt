package selviria.device

import com.zm.common.BaseApplication

object Device {
    /** The app's id: its application (package) name. */
    @JvmStatic
    fun getAppID(): String = BaseApplication.app.packageName
}
