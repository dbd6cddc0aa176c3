package configs

import android.content.Context
import android.content.SharedPreferences
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import com.zm.common.repository.http.okhttp.KueOkHttp
import com.zm.common.router.KueRouter
import service.OnBottomNavigationSelected

/**
 * Empty values are filtered out, so with no saved token no Authorization header is sent.
 */
private val http by lazy { KueOkHttp { mapOf("Authorization" to TokenHelper.getToken(Kue.kue.context)).filterValues { it.isNotEmpty() } } }

/**
 * The same "app" file holds the token and the general preferences.
 */
internal fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)

/** The app's preferences. */
val Kue.sp: SharedPreferences get() = prefs(context)

/**
 * Without the rename this would compile to the same JVM signature as the sp property's getter.
 */
@JvmName("spOf")
fun Kue.getSp() = sp

/** The app's HTTP client (requests carry the token header). */
fun Kue.getHttp() = http

/** The response's data parsed as [clazz]; null when there is no data. */
fun <T> HttpResponse.get(clazz: Class<T>): T? = gson.fromJson(data, clazz)

fun HttpResponse.getErrorCode() = code

fun HttpResponse.getErrorMessage() = msg

/** Opens a pushed route: a bottom tab ("…/index") is switched to, anything else is pushed. */
fun OnBottomNavigationSelected.pushJumpRouterByUrl(url: String) =
    if (url.endsWith("/index")) switchFragment(url) else KueRouter.pushUri(url)
