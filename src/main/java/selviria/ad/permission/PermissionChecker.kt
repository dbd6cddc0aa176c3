package selviria.ad.permission

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import androidx.core.content.ContextCompat

/** The "really usable" permission check: granted, and not switched off as an app-op (as some ROMs do). */
object PermissionChecker {
    fun check(activity: Activity, vararg permissions: String): Boolean = permissions.all { p ->
        ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED &&
            AppOpsManager.permissionToOp(p)?.let { op ->
                (activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                    .checkOpNoThrow(op, Process.myUid(), activity.packageName) == AppOpsManager.MODE_ALLOWED
            } != false
    }
}
