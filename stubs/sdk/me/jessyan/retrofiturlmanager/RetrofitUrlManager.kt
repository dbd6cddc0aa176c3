// Stand-in for me.jessyan:retrofit-url-manager (not on Maven Central): with(builder) adds an interceptor
// that switches each request to the app's API base (system property "api.base") when one is set.
package me.jessyan.retrofiturlmanager

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class RetrofitUrlManager private constructor() {
    private val interceptor = Interceptor { chain ->
        val request = chain.request()
        // The base comes from the system property here, unlike the library, where it is set
        // through setGlobalDomain.
        val base = System.getProperty("api.base")?.toHttpUrlOrNull()
            ?: return@Interceptor chain.proceed(request)
        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
        chain.proceed(request.newBuilder().url(url).build())
    }

    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor(interceptor)

    companion object {
        private val instance = RetrofitUrlManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
