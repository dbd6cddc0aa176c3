/*
 * Subclasses implement this to expose a parsed payload, a status code, a message and a success
 * flag.
 */
package selviria.ad.network

/**
 * @Purpose 返回的数据基类，用于解析过滤一些基本错误信息。
 */
abstract class BaseResponse<T> {

    // 数据
    abstract val data: T

    abstract fun getCode(): Int

    // 错误信息
    abstract fun getMessage(): String

    abstract fun isSuccess(): Boolean
}
