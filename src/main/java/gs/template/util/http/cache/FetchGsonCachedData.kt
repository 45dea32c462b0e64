package gs.template.util.http.cache

import gs.template.util.log.MLog
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Data from the server or, when the server call fails, its cached copy: asObservable emits one value, the server's
 * (which replaces the cached copy) or the cached one; the error only when there is none (HomeMaterialSubViewModel
 * takes the first value and stops listening).
 */
abstract class FetchGsonCachedData<T>(private val key: String, private val clazz: Class<T>) {

    abstract fun loadFromRemote(): Observable<T>

    fun asObservable(): Observable<T> {
        val cache = GsonFileCache(key, clazz)
        val remote = loadFromRemote().doOnNext { data ->
            try {
                cache.saveToCache(data)
            } catch (e: Exception) {
                MLog.warn("FetchGsonCachedData", "saveToCache failed %s", key, e)
            }
        }
        return remote.onErrorResumeNext(Function<Throwable, ObservableSource<T>> { error ->
            val data = cache.loadFromCache()
            if (data == null) Observable.error(error) else Observable.just(data)
        })
    }
}
