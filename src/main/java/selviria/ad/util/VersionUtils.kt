package selviria.ad.util

import com.zm.common.BaseApplication

object VersionUtils {
    /** The app's versionName. */
    fun getVersionName(): String = BaseApplication.app.run { packageManager.getPackageInfo(packageName, 0).versionName ?: "" }
}
