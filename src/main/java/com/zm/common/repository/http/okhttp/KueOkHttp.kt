package com.zm.common.repository.http.okhttp

import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** A server answer `{"code","msg","data"}`; [data] is the `data` part as JSON text (null when absent or null). */
class HttpResponse(val code: Int, val msg: String?, val data: String?)

/**
 * Requests over OkHttp described by a [RequestWrapper]. The host of every request (default or [RequestWrapper.baseURL])
 * is the `api.base` system property when set. [headers] are added to each request.
 */
class KueOkHttp(private val headers: () -> Map<String, String> = { emptyMap() }) {
    private val client = OkHttpClient()

    class RequestWrapper {
        // Only the path of baseURL is used. Its scheme and host are replaced in request().
        var baseURL = "https://api.example"
        var url = ""
        var data: Map<String, Any?> = emptyMap()
        /** True: the call blocks and returns the response; false: it returns null at once and calls back on a worker thread. */
        var synch = false
        internal var onThen: ((HttpResponse) -> Unit)? = null
        internal var onCatch: ((Throwable) -> Unit)? = null

        /** Called with the response (whatever its code); what it throws goes to [catch]. */
        fun then(block: (HttpResponse) -> Unit) { onThen = block }

        /** Called when the request fails (network, HTTP status, unreadable body). */
        fun catch(block: (Throwable) -> Unit) { onCatch = block }
    }

    /** Form-encoded POST of [RequestWrapper.data]. */
    fun post(block: RequestWrapper.() -> Unit) = send(true, block)

    /** GET with [RequestWrapper.data] as the query. */
    fun get(block: RequestWrapper.() -> Unit) = send(false, block)

    private fun send(post: Boolean, block: RequestWrapper.() -> Unit): HttpResponse? {
        val w = RequestWrapper().apply(block)
        // A bad url fails here, before any call. catch gets it, and null is returned in both
        // modes.
        val call = try {
            client.newCall(request(w, post))
        } catch (e: Exception) {
            w.onCatch?.invoke(e)
            return null
        }
        // Blocks the calling thread for the whole call.
        if (w.synch) return w.finish { read(call.execute()) }
        call.enqueue(object : Callback {
            // A network failure goes only to catch; then is not called.
            override fun onFailure(call: Call, e: IOException) { w.onCatch?.invoke(e) }
            override fun onResponse(call: Call, response: Response) { w.finish { read(response) } }
        })
        // Asynchronous calls always return null. The answer only reaches then.
        return null
    }

    private fun request(w: RequestWrapper, post: Boolean): Request {
        val base = (System.getProperty("api.base") ?: "https://api.example").trimEnd('/')
        val url = (base + w.baseURL.toHttpUrl().encodedPath.trimEnd('/') + "/" + w.url.trimStart('/')).toHttpUrl()
        // Null values are dropped. The others are sent as toString(), e.g. 3 as "3".
        val values = w.data.filterValues { it != null }.mapValues { it.value.toString() }
        val b = Request.Builder()
        headers().forEach { (k, v) -> b.header(k, v) }
        if (post) b.url(url).post(FormBody.Builder().apply { values.forEach { (k, v) -> add(k, v) } }.build())
        else b.url(url.newBuilder().apply { values.forEach { (k, v) -> addQueryParameter(k, v) } }.build())
        return b.build()
    }

    private fun read(response: Response): HttpResponse = response.use {
        // A non-2xx status is a failure even when the body carries a code.
        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
        // The body must be a JSON object. Anything else throws and goes to catch.
        val o = JsonParser.parseString(it.body!!.string()).asJsonObject
        fun part(name: String) = o.get(name)?.takeUnless { e -> e.isJsonNull }
        // An absent or null code becomes -1, so it never equals 0.
        HttpResponse(part("code")?.asInt ?: -1, part("msg")?.asString, part("data")?.toString())
    }

    private fun RequestWrapper.finish(read: () -> HttpResponse): HttpResponse? {
        val response = try {
            // Read errors go to catch and skip then.
            read()
        } catch (e: Exception) {
            onCatch?.invoke(e)
            return null
        }
        try {
            // Exceptions from then also go to catch, and the response is still returned.
            onThen?.invoke(response)
        } catch (e: Exception) {
            onCatch?.invoke(e)
        }
        return response
    }
}
