package gs.template.util.http.cache

import com.google.gson.Gson
import com.google.gson.JsonParseException
import gs.template.util.AppCacheFileUtil
import gs.template.util.FileUtil
import java.io.File
import java.io.IOException
import java.lang.reflect.Type

/**
 * One value kept as JSON in a file named by its key, in a cache folder of the app
 * (SIMPLE_CACHE unless another is given).
 */
class GsonFileCache<T>(private val key: String, private val type: Type, private val fileType: AppCacheFileUtil.CacheFileType) {

    constructor(key: String, clazz: Class<T>) : this(key, clazz, AppCacheFileUtil.CacheFileType.SIMPLE_CACHE)

    private fun file(): File? = AppCacheFileUtil.getCacheFile(fileType)?.let { File(it, "$key.json") }

    @Throws(IOException::class, JsonParseException::class)
    fun saveToCache(data: T) {
        val file = file() ?: throw IOException("No cache folder for $key")
        val json = Gson().toJson(data, type)
        if (!FileUtil.writeStringToFile(json, file.absolutePath)) {
            throw IOException("Cannot write ${file.absolutePath}")
        }
    }

    /**
     * The kept value, null when there is none or it cannot be read.
     */
    fun loadFromCache(): T? {
        val file = file() ?: return null
        if (!file.isFile) return null
        return try {
            Gson().fromJson<T>(FileUtil.readFile(file.absolutePath), type)
        } catch (e: JsonParseException) {
            null
        }
    }
}
