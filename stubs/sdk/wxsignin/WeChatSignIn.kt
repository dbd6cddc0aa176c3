// Stand-in for WeChat's Android SDK (SendAuth) together with WeChat's OAuth server: it answers the
// openId, access token and unionId WeChat would return after the user accepts the sign-in.
package wxsignin

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

object WeChatSignIn {
    class Auth(val openId: String, val accessToken: String, val unionId: String)

    /** Ids are derived from the device and app, so the same device always signs in as the same user. */
    fun signIn(context: Context): Auth {
        val device = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "device"
        val openId = "o" + hash(device + context.packageName).take(27)
        return Auth(openId, hash(openId + System.currentTimeMillis()), "u" + hash(device).take(27))
    }

    private fun hash(s: String) =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
