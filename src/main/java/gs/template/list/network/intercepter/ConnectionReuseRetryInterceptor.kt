/*
 * Re-runs the rest of the chain whenever it throws RetrySocketTimeoutException. A rejection of an
 * unhealthy connection, which has no original error, is retried without counting. A wrapped
 * timeout is retried at most twice, and each of those retries is reported through reportRetry.
 */
package gs.template.list.network.intercepter

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import tv.athena.klog.api.Logger

/**
 * 发现连接失效后的重试（连接复用情况下）
 */
class ConnectionReuseRetryInterceptor : RetryReportInterceptor() {
    companion object {
        const val MAX_RETRY_TIMES : Int = 2
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return proceedWithRetry(chain as RealInterceptorChain, 0)
    }

    @Throws(IOException::class)
    private fun proceedWithRetry(chain: RealInterceptorChain, retryCount: Int): Response {
        try {
            val response = chain.proceed(chain.request())
            return response
        } catch (e: RetrySocketTimeoutException) {
            Logger.i("ConnectionReuseDetector", "retry ${retryCount} connect ${chain.request().url()}")
            if (e.originalError == null) {
                // Leaves the count unchanged and reports nothing.
                return proceedWithRetry(chain, retryCount)
            }
            // A retryCount of 0 or 1 retries and 2 rethrows, so a timeout-caused failure gets at
            // most three attempts.
            if (retryCount >= 2) {
                throw e//最多重试2次
            } else {
                reportRetry(chain)
                return proceedWithRetry(chain, retryCount + 1)
            }
        }
    }
}
