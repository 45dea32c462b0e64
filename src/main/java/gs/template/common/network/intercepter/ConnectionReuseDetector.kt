/*
 * Checks a reused connection before a request uses it and re-labels certain failures for retry. If
 * the chain's connection has been idle at least 15 seconds and fails a health check, it throws
 * RetrySocketTimeoutException without sending anything. A socket timeout on such a connection is
 * rethrown as RetrySocketTimeoutException. ConnectionReuseRetryInterceptor only catches these if
 * it sits earlier in the chain.
 */
package gs.template.common.network.intercepter

import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import tv.athena.klog.api.Logger

/**
 * 检测空闲过久的复用连接:连接不健康时直接抛出可重试异常,请求超时时转换为可重试异常
 */
class ConnectionReuseDetector : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val streamAllocation = (chain as RealInterceptorChain).streamAllocation()
        val connectionIdleThreshold: Long = 15
        // Nanoseconds since the connection went idle, truncated to whole seconds; e.g. 15.9e9 ns
        // gives 15, which meets the threshold.
        val connectionIdleTime = (System.nanoTime() - streamAllocation.connection().idleAtNanos) / 1000000000 //换算秒
        val exceedThreshold = connectionIdleTime >= connectionIdleThreshold
        // The health check runs only past the threshold, and a failure aborts before sending, with
        // a null second argument.
        if (exceedThreshold && !streamAllocation.connection().isHealthy(true)) {
            Logger.i("ConnectionReuseDetector", "detect connect is not healthy,Idle: " + connectionIdleTime + " s")
            throw RetrySocketTimeoutException("Not Healthy Connection! Skip", null)
        }
        try {
            val response = chain.proceed(chain.request())
            return response
        } catch (e: IOException) {
            // Other IOExceptions, and timeouts under the threshold, are rethrown unchanged.
            if (e is SocketTimeoutException) { //连接超时
                if (exceedThreshold) {
                    Logger.i("ConnectionReuseDetector", "detect connect reuse failed!, $e")

                    // 用自定义异常抛出,给重试拦截器判断是否需要重试
                    throw RetrySocketTimeoutException("Retry:" + e.message, e)
                }
            }
            throw e
        }
    }
}
