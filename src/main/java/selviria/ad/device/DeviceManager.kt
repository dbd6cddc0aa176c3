package selviria.ad.device

import android.os.Build
import android.provider.Settings
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.Constants
import configs.get
import configs.getErrorCode
import configs.getHttp

/** Device registration: the UDI and channel id (qid) from the server, and the once-per-run startapp report. */
object DeviceManager {
    interface UdiCallback { fun onUDIReceive() }
    interface QidUpdateCallback { fun onQIDUpdate(updated: Boolean, qidMap: Map<String, String>) }

    private class Registration(val udi: String?, val qid: String?)

    private var qidListener: QidUpdateCallback? = null
    /**
     * A qid result that arrived before any listener, held for the first listener to register.
     */
    private var qidResult: Pair<Boolean, String>? = null

    /** Asks the server for the UDI and qid; [callback] runs (off the main thread) whether or not it succeeded. */
    fun registerDevice(callback: UdiCallback) {
        val resolver = BaseApplication.app.contentResolver
        Kue.kue.getHttp().post {
            url = "/common/device/register"
            data = mapOf(
                "android_id" to (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) ?: ""),
                "brand" to Build.BRAND, "model" to Build.MODEL, "qid" to Constants.QID
            )
            then {
                // Parse and save errors are swallowed; the callback runs either way.
                if (it.getErrorCode() == 0) runCatching { save(get(it, Registration::class.java)) }
                callback.onUDIReceive()
            }
            catch { callback.onUDIReceive() }
        }
    }

    private fun save(reg: Registration?) {
        // An empty value never overwrites a stored UDI or qid.
        reg?.udi?.takeIf { it.isNotEmpty() }?.let { Constants.UDI = it }
        val qid = reg?.qid?.takeIf { it.isNotEmpty() } ?: return
        // first is whether the qid changed; e.g. stored "" and received "42" gives (true, "42").
        val result = (qid != Constants.QID) to qid
        Constants.QID = qid
        // The listener check and the storing of the pending result share one lock, so a listener
        // set at the same moment either gets this call or finds the result.
        val listener = synchronized(this) { qidListener.also { if (it == null) qidResult = result } }
        listener?.onQIDUpdate(result.first, mapOf("qid" to qid))
    }

    /** [callback] hears a registration's qid not yet heard (now) and every later one. */
    fun setQidUpdateListener(callback: QidUpdateCallback) {
        // Takes and clears the pending result under the same lock, so it is delivered only once.
        val result = synchronized(this) { qidListener = callback; qidResult.also { qidResult = null } } ?: return
        callback.onQIDUpdate(result.first, mapOf("qid" to result.second))
    }

    /** Reports the app start for this UDI and sets the start flag. */
    fun startApp() {
        // Set before the request, so the flag is true even if the report fails.
        Constants.startApp = true
        Kue.kue.getHttp().post {
            url = "/common/startapp"
            // Sends the UDI as currently stored; "" if registration has not saved one yet.
            data = mapOf("udi" to Constants.UDI)
        }
    }
}
