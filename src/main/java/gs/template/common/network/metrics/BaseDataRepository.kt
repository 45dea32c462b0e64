package gs.template.common.network.metrics

import gs.template.common.network.http.RetrofitForHost

/**
 * A repository's Retrofit API of type getType() on the host of getEnvHost(), through OkHttp client 1 (DNS chain,
 * dynamic timeouts, retries, metrics).
 */
abstract class BaseDataRepository<T> {
    private val retrofits = RetrofitForHost(1)

    abstract fun getEnvHost(): EnvHost

    abstract fun getType(): Class<T>

    val api: T
        get() = retrofits.get(getEnvHost().host).create(getType())
}
