// Part of the ad SDK stand-ins (not a vendor class): the plain placeholder ad they all show.
package com.android.sdk.lib.common

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

object AdPlaceholder {
    /** A 1×1 grey PNG: the stand-ins' ad image. */
    const val IMAGE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGM4AwAAzgDN1GaQsAAAAABJRU5ErkJggg=="

    /** A solid-colour view with the word 广告; tapping it calls [onTap], its 关闭 control calls [onClose]. */
    fun view(ctx: Context, onTap: (() -> Unit)?, onClose: (() -> Unit)?): View = FrameLayout(ctx).apply {
        setBackgroundColor(0xFFFFE0B2.toInt())
        minimumHeight = (120 * resources.displayMetrics.density).toInt()
        addView(TextView(ctx).apply { text = "广告"; textSize = 24f; gravity = Gravity.CENTER }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        onTap?.let { t -> setOnClickListener { t() } }
        onClose?.let { c ->
            addView(TextView(ctx).apply { text = "关闭"; setPadding(24, 12, 24, 12); setOnClickListener { c() } },
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
    }
}
