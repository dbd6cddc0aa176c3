// Stand-in for the ad SDK's com.android.sdk.lib.common.BaseActivity: getContext() answers the foreground Activity
// (the one the app's framework tracks).
package com.android.sdk.lib.common

import android.app.Activity

object BaseActivity {
    @JvmStatic fun getContext(): Activity? = com.zm.common.BaseActivity.getContext()
}
