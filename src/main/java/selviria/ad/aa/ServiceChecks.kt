package selviria.ad.aa

import android.app.ActivityManager
import android.content.Context

class ServiceChecks {
    /**
     * From Android O this lists only the caller's own services, which are all the comparison
     * needs.
     */
    @Suppress("DEPRECATION")
    fun isServiceRunning(cls: Class<*>, ctx: Context): Boolean =
        (ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getRunningServices(Int.MAX_VALUE).any { it.service.className == cls.name }

    companion object {
        val instance = ServiceChecks()
    }
}
