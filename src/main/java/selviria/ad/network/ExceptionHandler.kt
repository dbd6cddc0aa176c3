/*
 * Converts any Throwable from a network call into an AppException with an Error category. The
 * branches are checked in order, and the first type that matches decides the category. An
 * AppException that is already present passes through unchanged. Anything unmatched, and null,
 * becomes Error.UNKNOWN.
 */
package selviria.ad.network

import android.net.ParseException
import com.agile.frame.network.AppException
import com.agile.frame.network.Error
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException
import retrofit2.HttpException

/***
 * @Purpose 服务器返回数据的响应码异常处理，程序异常处理
 */

object ExceptionHandler {
    fun handleException(e: Throwable?): AppException {
        val ex: AppException

        // Null input skips the type checks and returns an UNKNOWN AppException wrapping null.
        if (e != null) return when (e) {
            is HttpException -> { //HTTP错误
                ex = AppException(Error.NETWORK_ERROR, e)
                ex
            }
            is JsonParseException, is JSONException, is ParseException,is MalformedJsonException -> { //均视为解析错误
                ex = AppException(Error.PARSE_ERROR, e)
                ex
            }
            is ConnectException -> { //连接错误
                ex = AppException(Error.NETWORK_ERROR, e)   //均视为网络错误
                ex
            }
            is SSLException -> { //证书验证失败
                ex = AppException(Error.SSL_ERROR, e)
                ex
            }
            is ConnectTimeoutException -> { //连接超时
                ex = AppException(Error.TIMEOUT_ERROR, e)
                ex
            }
            is SocketTimeoutException -> { //连接超时
                // For example, a read timeout raises SocketTimeoutException and comes back as
                // TIMEOUT_ERROR.
                ex = AppException(Error.TIMEOUT_ERROR, e)
                ex
            }
            is UnknownHostException -> { //未知主机错误 如域名解析错误
                // A failed host lookup is grouped with the timeouts, so callers see TIMEOUT_ERROR
                // rather than NETWORK_ERROR.
                ex = AppException(Error.TIMEOUT_ERROR, e)
                ex
            }
            else -> if (e is AppException) {
                e
            } else { //未知错误
                ex = AppException(Error.UNKNOWN, e)
                ex
            }
        } else return AppException(Error.UNKNOWN, e)
    }
}
