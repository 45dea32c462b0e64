package gs.template.common.network.metrics

import gs.template.common.network.http.newRetrofit
import retrofit2.Retrofit

/**
 * A repository's Retrofit API of type getType() on the host of getEnvHost(), through OkHttp client 1 (DNS chain,
 * dynamic timeouts, retries, metrics); made again when the host changes.
 */
abstract class BaseDataRepository<T> {
    private var retrofit: Retrofit? = null
    private var cachedApi: T? = null

    abstract fun getEnvHost(): EnvHost

    abstract fun getType(): Class<T>

    val api: T
        @Synchronized get() {
            val url = getEnvHost().host
            val current = cachedApi
            if (current != null && retrofit?.baseUrl().toString().trimEnd('/') == url.trimEnd('/')) {
                return current
            }
            val r = newRetrofit(url, 1)
            retrofit = r
            return r.create(getType()).also { cachedApi = it }
        }
}
