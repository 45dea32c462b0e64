package gs.template.util.http.cache

import gs.template.util.log.MLog
import io.reactivex.Observable

/**
 * Data from the server with a cached copy first: asObservable emits the cached value (when there
 * is one), then the server's, which replaces the cached copy.
 */
abstract class FetchGsonCachedData<T>(private val key: String, private val clazz: Class<T>) {

    abstract fun loadFromRemote(): Observable<T>

    fun asObservable(): Observable<T> {
        val cache = GsonFileCache(key, clazz)
        val cached = Observable.defer {
            val data = cache.loadFromCache()
            if (data == null) Observable.empty() else Observable.just(data)
        }
        val remote = loadFromRemote().doOnNext { data ->
            try {
                cache.saveToCache(data)
            } catch (e: Exception) {
                MLog.warn("FetchGsonCachedData", "saveToCache failed %s", key, e)
            }
        }
        return Observable.concat(cached, remote)
    }
}
