package com.zm.common

import android.content.Context

/** The framework's handle on the application context; BaseApplication sets [kue] when the app starts. */
class Kue(val context: Context) {
    companion object {
        /**
         * lateinit: reading it before BaseApplication.onCreate throws.
         */
        lateinit var kue: Kue
    }
}
