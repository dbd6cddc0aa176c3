package com.mx.dorvara.data

/**
 * The state as text, null when absent.
 */
data class HuaweiSwitchEntity(val state: String?)
