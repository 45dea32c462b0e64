package gs.template.common.network.http.callback

import gs.template.common.network.http.respon.ErrorResponse
import gs.template.common.network.util.DataFrom

/**
 * Same as HttpCallback, with the failure named onFailure.
 */
abstract class HttpDataCallback<T> {
    abstract fun onFailure(dataFrom: DataFrom, errorResponse: ErrorResponse)
    abstract fun onSuccess(dataFrom: DataFrom, data: T?)
}
