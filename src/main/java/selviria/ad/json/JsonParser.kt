package selviria.ad.json

import configs.gson

object JsonParser {
    /** [json] parsed as [clazz] with the app's Gson. */
    fun <T> parse(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
