package com.mx.dorvara.data

/** /common/huawei/switchStatus: state 1 = review mode */
data class HwStateEntity(val state: Int = 0)
