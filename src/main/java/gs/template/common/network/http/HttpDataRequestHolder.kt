package gs.template.common.network.http

import gs.template.common.network.http.respon.HttpResponse
import retrofit2.Call

/**
 * A request handed to an HttpMaster, with the call made for it; cancel() stops it (no callback follows) and releases
 * the request. Screens keep the holder and cancel it when they go away.
 */
class HttpDataRequestHolder<T>(val request: HttpDataRequest<T>) {
    @Volatile
    var isCanceled = false
        private set
    internal var call: Call<HttpResponse<T>>? = null

    fun cancel() {
        isCanceled = true
        call?.cancel()
        request.release()
    }

    /**
     * Makes the Retrofit call of one request.
     */
    abstract class HttpDataRequest<T> {
        abstract fun createCall(): Call<HttpResponse<T>>

        open fun onRequestStart() {}

        open fun release() {}
    }
}
