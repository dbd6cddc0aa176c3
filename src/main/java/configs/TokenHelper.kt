package configs

import android.content.Context

/** The signed-in user's token, kept in the app's preferences. */
object TokenHelper {
    /** "Bearer <token>", or "" when there is none. */
    fun getToken(context: Context) = getTokenWithoutBearer(context).let { if (it.isEmpty()) "" else "Bearer $it" }

    /**
     * The raw token, or "" when none is saved.
     */
    fun getTokenWithoutBearer(context: Context) = prefs(context).getString("token", "") ?: ""

    /**
     * Written with apply; getToken sees the new value at once.
     */
    fun saveToken(context: Context, token: String) = prefs(context).edit().putString("token", token).apply()
}
