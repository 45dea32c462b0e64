/*
 * Re-sends a request whose response is not successful, up to retryCount extra times, and reports
 * each retry. Exceptions from proceed are not retried.
 */
package gs.template.common.network.intercepter

import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.klog.api.Logger

/**
 * 有限次数重试,
 * 实现不完美(无法区分401，504，用重试策略)先这样。
 */
class RetryInterceptor(private val retryCount: Int = 2) : RetryReportInterceptor() {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        var tryCount = 0
        // Post-increment: with retryCount 2, tryCount passes 0 and 1 and stops at 2, giving three
        // attempts.
        while (!response.isSuccessful && tryCount++ < retryCount) {
            Logger.i(TAG, "intercept reportRetry num ", tryCount)
            reportRetry(chain)
            // The previous response is closed before it is replaced.
            response.close()
            response = chain.proceed(request)
        }
        return response
    }

    companion object {
        private const val TAG = "RetryInterceptor"
    }
}
