package configs

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import com.zm.common.Kue
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** The main screen's route. */
const val APP_MAIN = "/app/index"

/** URLs of the app's H5 pages. */
object H5 {
    const val HW_PRIVACY_POLICY = "https://h5.example/privacy_policy.html"
    const val HW_USER_AGREEMENT = "https://h5.example/user_agreement.html"
    const val WIDGET_GUIDE_URL = "https://h5.example/widget_guide.html"
}

/** App-wide state: device and user ids (kept in the app's preferences), the review switch and per-run flags. */
object Constants {
    /**
     * Keeps a String property in the app's preferences under key; reads give "" when unset, and
     * writes go through apply.
     */
    private class Stored(private val key: String) : ReadWriteProperty<Any, String> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = Kue.kue.sp.getString(key, "") ?: ""
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) = Kue.kue.sp.edit().putString(key, value).apply()
    }

    /** The review-switch flavour (system property `flavor.king`, as a build flavour would set it). */
    val FLAVOR_IS_KING get() = java.lang.Boolean.getBoolean("flavor.king")

    /** The app's id at Bugly (crash reports and the upgrade check). */
    const val BUGLY_APP_ID = "dorvara"

    /** Review mode: set by [saveReviewState], kept across launches. */
    val DYNAMIC_REVIEW_STATE get() = Kue.kue.sp.getBoolean("dynamic_review_state", false)

    /**
     * apply writes to disk later, but DYNAMIC_REVIEW_STATE sees the new value at once from memory.
     */
    fun saveReviewState(state: Boolean) = Kue.kue.sp.edit().putBoolean("dynamic_review_state", state).apply()

    /** Device id given by the server's device registration. */
    var UDI by Stored("udi")

    /** Channel id. */
    var QID by Stored("qid")

    /** The signed-in user's id. */
    var UID by Stored("uid")

    /** Launch source of this run ("1" desktop icon, "2" push wake). */
    var TYPE = ""

    /** Whether startapp was reported in this run. */
    var startApp = false
    /**
     * Read-only view of startApp.
     */
    val isStartApp get() = startApp

    var intentKey = "none"
    var intentValue = ""

    /** WeChat openId waiting to be bound to a phone account. */
    var BIND_WX = ""

    /**
     * "" when the system gives no ANDROID_ID.
     */
    val ANDROID_ID: String get() = Settings.Secure.getString(Kue.kue.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * "" when the phone-state permission is missing, because the SecurityException is caught.
     */
    val IMEI: String
        get() = try {
            (Kue.kue.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei ?: ""
        } catch (e: SecurityException) {
            ""
        }

    /** A random id made once per install. */
    val UUID: String
        get() = Kue.kue.sp.run { getString("uuid", null) ?: java.util.UUID.randomUUID().toString().also { edit().putString("uuid", it).apply() } }
}
