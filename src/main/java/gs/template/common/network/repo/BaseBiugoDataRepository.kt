package gs.template.common.network.repo

import gs.template.common.network.http.HttpMasterV2

/**
 * A repository's Retrofit API of type getType() on the template server (HttpMasterV2's host and client).
 */
abstract class BaseBiugoDataRepository<T> {
    abstract fun getType(): Class<T>

    val api: T
        get() = HttpMasterV2.createApi(getType())
}
