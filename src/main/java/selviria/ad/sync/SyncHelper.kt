/*
 * Holds two helpers: one asks ContentResolver for a manual, expedited sync of an account's
 * authority, the other reads the level from the sticky battery-changed broadcast.
 */
package selviria.ad.sync

import android.accounts.Account
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle

fun requestExpeditedSync(account: Account, authority: String) {
    val bundle = Bundle()
    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
    ContentResolver.requestSync(account, authority, bundle)
}

fun getBatteryLevel(context: Context): Int {
    val intent =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    // Returns -1 when no sticky broadcast is available or the level extra is missing.
    return intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
}
