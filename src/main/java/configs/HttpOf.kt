package configs

import com.google.gson.JsonParseException
import com.zm.common.repository.http.okhttp.HttpResponse

/** The response's data parsed as [clazz]; throws when it is missing or unreadable. */
fun <T : Any> get(response: HttpResponse, clazz: Class<T>): T =
    gson.fromJson(response.data, clazz) ?: throw JsonParseException("no data in response")
