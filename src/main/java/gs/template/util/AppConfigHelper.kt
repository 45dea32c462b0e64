/*
 * Reads typed values from the remote app config, which hands back strings: lists and objects are
 * parsed from JSON, numbers from text, and each getter falls back to the caller's default when the
 * value is empty or cannot be converted.
 */
package gs.template.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import tv.athena.config.manager.AppConfig as GSAppConfig
import tv.athena.klog.api.Logger

object AppConfigHelper {

    fun <T> getConfigList(key: String, typeToken: TypeToken<List<T>>): List<T>? =
        getConfigList(key, typeToken, null)

    fun <T> getConfigList(key: String, typeToken: TypeToken<List<T>>, defVal: List<T>?): List<T>? =
        GSAppConfig.getString(key, "").let {
            // A missing key comes back as the empty string, so defVal is returned without any
            // parse attempt.
            if (TextUtils.isEmpty(it)) return defVal
            try {
                Gson().fromJson<List<T>>(it, typeToken.type)
            } catch (e: JsonSyntaxException) {
                Logger.w("AppConfig", "Json Syntax Eception: $key", e.message)
                defVal
            }
        }

    fun getFloat(key: String, defaultVal: Float): Float = try {
        // The default is passed as text too, so a missing key parses back to defaultVal (1.5f
        // becomes "1.5", then 1.5f); unlike getInt, failures here are not logged.
        GSAppConfig.getString(key, defaultVal.toString()).toFloat()
    } catch (ex: Throwable) {
        defaultVal
    }

    fun getInt(key: String, defaultVal: Int): Int {
        return try {
            GSAppConfig.getString(key, defaultVal.toString()).toInt()
        } catch (ex: Throwable) {
            Logger.e("AppConfigHelper", "get Int Error, key is %s", ex, key)
            defaultVal
        }
    }

    fun getBoolean(key: String, defaultVal: Boolean) = GSAppConfig.getBoolean(key, defaultVal)

    fun <T> getObject(key: String, defaultVal: T?, objClass: Class<T>): T? {
        val json = GSAppConfig.getString(key, "")
        if (json.isBlank()) return defaultVal
        val config = GsonUtil.fromJson(json, objClass) ?: return defaultVal
        return config
    }
}
