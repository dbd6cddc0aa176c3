package com.zm.common.util

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build

object WidgetProviderUtils {
    /**
     * Only widget providers that belong to this app's own package.
     */
    private fun providers(ctx: Context) =
        AppWidgetManager.getInstance(ctx).installedProviders.filter { it.provider.packageName == ctx.packageName }

    /** True when one of the app's widgets is already on the home screen. */
    fun checkHasWidgetProvider(ctx: Context): Boolean {
        val manager = AppWidgetManager.getInstance(ctx)
        // A provider counts only when it has at least one placed widget.
        return providers(ctx).any { manager.getAppWidgetIds(it.provider).isNotEmpty() }
    }

    /** Asks the launcher to pin the app's widget; false when the launcher or the app cannot. */
    fun setWidgetToHome(ctx: Context): Boolean {
        // Pin requests exist only from Android O (API 26) on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        val manager = AppWidgetManager.getInstance(ctx)
        // Only the app's first provider is ever offered.
        val provider = providers(ctx).firstOrNull() ?: return false
        // No request is made when pinning is unsupported; true means the request was sent, not
        // that the user accepted it.
        return manager.isRequestPinAppWidgetSupported && manager.requestPinAppWidget(provider.provider, null, null)
    }
}
