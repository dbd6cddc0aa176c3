/*
 * A ValueCallback<Boolean> that drops every value it receives, for calls that need some callback.
 */
package com.mx.brivonix.mine.component

import android.webkit.ValueCallback

object EmptyValueCallback : ValueCallback<Boolean> {
    override fun onReceiveValue(value: Boolean?) {}
}
