/*
 * Wraps the rest of the chain and calls it again, recursively, when RetrySocketTimeoutException
 * comes back, carrying a running retry count through each call.
 */
package gs.template.common.network.intercepter

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import tv.athena.klog.api.Logger

/**
 * 捕获RetrySocketTimeoutException并重试,带原因的超时最多重试2次
 */
class ConnectionReuseRetryInterceptor : RetryReportInterceptor() {
    override fun intercept(chain: Interceptor.Chain): Response {
        val httpExchange = (chain as RealInterceptorChain)
        return proceedWithRetry(httpExchange, 0)
    }

    private fun proceedWithRetry(chain: RealInterceptorChain, retryCount: Int): Response {
        try {
            val response = chain.proceed(chain.request())
            return response
        } catch (e: RetrySocketTimeoutException) {
            Logger.i("ConnectionReuseDetector", "retry " + retryCount + " connect " + chain.request().url())
            // A null originalError retries without raising the count or reporting. Otherwise
            // counts 0 and 1 report and retry, and count 2 rethrows, so a timeout allows at most
            // three attempts.
            if (e.originalError == null) { //从ConnectionReuseDetector传过来的
                return proceedWithRetry(chain,retryCount)
            } else if (retryCount < 2) {
                reportRetry(chain)
                return proceedWithRetry(chain,retryCount+1)
            } else {
                throw e
            }
        }
    }
}
