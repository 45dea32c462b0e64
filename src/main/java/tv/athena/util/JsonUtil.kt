package tv.athena.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * JSON to and from objects (Gson).
 */
object JsonUtil {

    private val gson = Gson()

    @JvmStatic
    fun toJson(obj: Any?): String? = gson.toJson(obj)

    @JvmStatic
    fun <T> fromJson(json: String, clazz: Class<T>): T? = gson.fromJson(json, clazz)

    /** Parses [json] into [type]; throws on malformed text. */
    @JvmStatic
    fun <T> parseObject(json: String, type: Type): T = gson.fromJson(json, type)
}
