package gs.template.util.http.cache

import gs.template.util.taskexecutor.YYTaskExecutor

/**
 * Keeps the value of a file cache in memory: preload reads the file in the background, later reads
 * come from memory, saves go to memory at once and to the file in the background.
 */
class AsyncCache<T>(private val fileCache: GsonFileCache<T>) {

    @Volatile
    private var value: T? = null

    @Volatile
    private var loaded = false

    fun preload() {
        YYTaskExecutor.getIOThreadPool().execute { loadFromCache() }
    }

    @Synchronized
    fun loadFromCache(): T? {
        if (!loaded) {
            value = fileCache.loadFromCache()
            loaded = true
        }
        return value
    }

    @Synchronized
    fun saveToCache(data: T) {
        value = data
        loaded = true
        YYTaskExecutor.getIOThreadPool().execute {
            try {
                fileCache.saveToCache(data)
            } catch (e: Exception) {
                gs.template.util.log.MLog.warn("AsyncCache", "saveToCache failed", e)
            }
        }
    }
}
