package utils

import android.os.Build

object ROMUtil {
    fun isEmui(): Boolean = Build.MANUFACTURER.equals("HUAWEI", true) || Build.BRAND.equals("HONOR", true)
}
