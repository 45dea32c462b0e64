package gs.template.common.network.http.callback

import gs.template.common.network.http.respon.HttpError
import gs.template.common.network.util.DataFrom

/**
 * Same as HttpCallback, failures reported as HttpError.
 */
abstract class HttpRequestCallback<T> {
    abstract fun onFailure(from: DataFrom, error: HttpError)
    abstract fun onSuccess(from: DataFrom, result: T?)
}
