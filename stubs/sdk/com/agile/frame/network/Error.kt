// Stand-in for com.agile.frame's network error kinds (an unpublished in-house framework).
package com.agile.frame.network

enum class Error(val code: Int, val msg: String) {
    UNKNOWN(1000, "未知错误"),
    PARSE_ERROR(1001, "解析错误"),
    NETWORK_ERROR(1002, "网络连接错误"),
    SSL_ERROR(1004, "证书出错"),
    TIMEOUT_ERROR(1006, "网络连接超时"),
}
