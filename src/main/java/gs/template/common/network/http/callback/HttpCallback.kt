package gs.template.common.network.http.callback

import gs.template.common.network.http.respon.ErrorResponse
import gs.template.common.network.util.DataFrom

/**
 * Result of an HttpMaster request, on the main thread: once from the cache and/or once from the net, as the cache
 * policy says.
 */
abstract class HttpCallback<T> {
    abstract fun onError(dataFrom: DataFrom, error: ErrorResponse)
    abstract fun onSuccess(dataFrom: DataFrom, data: T?)
}
