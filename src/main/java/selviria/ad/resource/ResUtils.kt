package selviria.ad.resource

import android.content.Context

/** Resource ids looked up by name in the app's package. */
object ResUtils {
    fun getId(ctx: Context, name: String) = find(ctx, name, "id")

    fun getLayoutId(ctx: Context, name: String) = find(ctx, name, "layout")

    fun getDrawableId(ctx: Context, name: String) = find(ctx, name, "drawable")

    private fun find(ctx: Context, name: String, type: String) = ctx.resources.getIdentifier(name, type, ctx.packageName)
}
