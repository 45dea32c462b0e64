/*
 * Re-sends a request while the response is not successful, that is, outside 200–299, up to
 * retryCount extra times and reports each retry. With the default of 2, that makes at most three
 * calls. IOExceptions from proceed propagate without a retry.
 */
package gs.template.list.network.intercepter

import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.klog.api.Logger

class RetryInterceptor(private val retryCount: Int = 2) : RetryReportInterceptor() {

    companion object {
        private const val TAG = "RetryInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        var retryNum = 0
        while (!response.isSuccessful && retryNum < retryCount) {
            retryNum++
            Logger.i(TAG, "intercept reportRetry num ", retryNum)
            reportRetry(chain)
            // The failed response is closed before the next attempt so its body and connection are
            // released.
            response.close()
            response = chain.proceed(request)
        }
        return response
    }

}
