package com.zm.common.router

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseActivity
import java.io.Serializable

/**
 * Navigation by ARouter path from a [host] activity: fragment routes go on the host's fragment stack (with their
 * parameters as arguments), activity routes start the activity.
 */
open class Router(private val host: () -> FragmentActivity?) {
    fun push(path: String, params: Map<String, Any?> = emptyMap()) = go(path, params, false)

    /** Like [push], but the new page takes the place of the current one (the top fragment, or the host activity). */
    fun replace(path: String, params: Map<String, Any?> = emptyMap()) = go(path, params, true)

    /** A route with a query (not URI-parsed: values may hold unencoded URLs); a parameter named `x_int`, `x_long`, `x_boolean` or `x_str` is passed as `x` of that type. */
    fun pushUri(uri: String) = push(uri.substringBefore('?'), uri.substringAfter('?', "").split('&')
        .filter { '=' in it }.associate { typed(it.substringBefore('='), Uri.decode(it.substringAfter('='))) })

    /** Removes the top fragment of the host, or finishes the host when nothing is below it. */
    fun back() {
        val act = host() ?: return
        // A host that is not a BaseActivity, or one with a single page, is finished.
        if (!(act is BaseActivity && act.pop())) act.finish()
    }

    private fun go(path: String, params: Map<String, Any?>, replace: Boolean) {
        val act = host()
        val postcard = ARouter.getInstance().build(path).with(bundle(params))
        // ARouter starts activity routes itself and returns a new instance for fragment routes.
        val target = postcard.navigation(act)
        // A fragment is shown only on a BaseActivity host.
        if (target is Fragment) (act as? BaseActivity)?.show(target, replace)
        else if (replace && postcard.type == RouteType.ACTIVITY) act?.finish()
    }

    private fun typed(key: String, v: String): Pair<String, Any?> {
        // Splits at the last '_', so "a_b_int" gives "a_b" as an Int.
        val name = key.substringBeforeLast('_')
        return when (key.substringAfterLast('_', "")) {
            "int" -> name to v.toIntOrNull()
            "long" -> name to v.toLongOrNull()
            "boolean" -> name to v.toBoolean()
            "str" -> name to v
            else -> key to v
        }
    }

    private fun bundle(params: Map<String, Any?>) = Bundle().apply {
        // String is matched before Serializable, so strings go in as strings.
        params.forEach { (k, v) ->
            when (v) {
                is Boolean -> putBoolean(k, v)
                is Int -> putInt(k, v)
                is Long -> putLong(k, v)
                is String -> putString(k, v)
                is Serializable -> putSerializable(k, v)
                // Null values are left out of the bundle.
                null -> {}
                else -> putString(k, v.toString())
            }
        }
    }
}

/** The app-wide router over the current activity, plus ARouter services (IProvider) by path. */
object KueRouter : Router({ BaseActivity.getContext() }) {
    // Null when no activity is current.
    val context: FragmentActivity? get() = BaseActivity.getContext()

    fun service(path: String): Any? = ARouter.getInstance().build(path).navigation()

    /** Creates (and so initialises) the service at [path]. */
    fun init(path: String) {
        // The returned instance is not kept here.
        service(path)
    }
}
