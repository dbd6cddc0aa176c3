package com.zm.common.util

import android.util.Log

/** Tagged logging to logcat: `tag(t)` gives a [Printer]; two-argument forms log under a tag. */
object LogUtils {
    class Printer(private val tag: String) {
        fun d(msg: Any?) { Log.d(tag, text(msg)) }
        fun i(msg: Any?) { Log.i(tag, text(msg)) }
        fun e(msg: Any?) { Log.e(tag, text(msg)) }
    }

    fun tag(tag: String) = Printer(tag)
    fun debug(tag: String, msg: String) = Printer(tag).d(msg)
    /**
     * Logged under the tag "error" with its full stack trace.
     */
    fun error(e: Throwable) = Printer("error").e(e)

    /**
     * Throwables are logged with their stack trace. A null message prints "null".
     */
    private fun text(msg: Any?) = if (msg is Throwable) Log.getStackTraceString(msg) else msg.toString()
}
