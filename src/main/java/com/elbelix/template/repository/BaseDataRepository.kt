package com.elbelix.template.repository

import gs.template.common.network.http.RetrofitForHost
import gs.template.util.env.EnvUriSetting

/**
 * A repository's Retrofit API of type getType() on the host getHost() names (the local server instead
 * while one is set), through OkHttp client 1.
 */
abstract class BaseDataRepository<T> {
    private val retrofits = RetrofitForHost(1)

    abstract fun getType(): Class<T>

    abstract fun getHost(): String

    val api: T
        get() = retrofits.get(EnvUriSetting.host(getHost())).create(getType())
}
