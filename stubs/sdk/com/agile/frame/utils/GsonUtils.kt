// Stands in for com.agile.frame (a private in-house framework): GsonUtils.gson is the app's one Gson (configs.gson).
package com.agile.frame.utils

object GsonUtils {
    val gson get() = configs.gson
}
