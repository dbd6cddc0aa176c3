/*
 * Gives subclasses a shared OkHttpClient and builds Retrofit service proxies on top of it.
 * Subclasses configure both builders through the two abstract hooks, and getApi uses them.
 */
package selviria.ad.network

import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/***
 * @Purpose retrofit基类
 */
abstract class ApiClient {

    private var syncOkHttpClient: OkHttpClient? = null

    private val okHttpClient: OkHttpClient
        get() {
            // The client is built on first access and reused by every later getApi call.
            if (syncOkHttpClient == null) {
                // RetrofitUrlManager wraps the builder before the subclass hook customises it.
                val okHttpClientBuilder = setHttpClientBuilder(RetrofitUrlManager.getInstance().with(OkHttpClient.Builder()))
                syncOkHttpClient = okHttpClientBuilder.build()
            }
            return syncOkHttpClient!!
        }

    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        // Each call builds a new Retrofit for the given baseUrl, but the OkHttpClient is shared.
        return setRetrofitBuilder(Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)).build().create(serviceClass)
    }

    /**
     * 让子类自己配置OkHttpClient.Builder
     */
    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    /**
     * 让子类自己配置Retrofit.Builder
     */
    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder
}
