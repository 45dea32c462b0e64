/*
 * Before a request goes out on a connection idle for at least 15 whole seconds, this runs a full
 * health check and throws RetrySocketTimeoutException with no cause if it fails. A
 * SocketTimeoutException later raised on such a connection is rethrown as that exception, with the
 * timeout as its cause.
 */
package gs.template.list.network.intercepter

import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import tv.athena.klog.api.Logger

/**
 * 此拦截器检测空闲超过[NEED_RECHECK_HEALTHY_TIME_SECOND]秒且已失效的连接，并抛出[RetrySocketTimeoutException]异常；
 * 此类连接上出现的读写超时也转为该异常
 */
class ConnectionReuseDetector : Interceptor {
    companion object {
        //连接检查时间间隔,单位秒
        const val NEED_RECHECK_HEALTHY_TIME_SECOND : Int = 15
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Requires OkHttp's own chain type, since any other chain fails this cast with
        // ClassCastException.
        val streamAllocation = (chain as RealInterceptorChain).streamAllocation()
        val realConnection = streamAllocation.connection()
        val idleDurationNs = System.nanoTime() - realConnection.idleAtNanos
        // Integer division truncates, so 15.9 s idle gives 15 and triggers the check, while 14.9 s
        // gives 14 and skips it.
        val isCheckRequired = idleDurationNs / 1000 / 1000 / 1000 >= NEED_RECHECK_HEALTHY_TIME_SECOND
        if (isCheckRequired && !realConnection.isHealthy(true)) {
            Logger.i("ConnectionReuseDetector", "detect connect is not healthy,Idle: ${idleDurationNs / 1000 / 1000 / 1000} s")
            throw RetrySocketTimeoutException("Not Healthy Connection! Skip", null)
        }
        try {
            val response = chain.proceed(chain.request())
            return response
        } catch (e: IOException) {
            if (e is SocketTimeoutException && isCheckRequired) {
                Logger.i("ConnectionReuseDetector", "detect connect reuse failed!, ${e}")
                throw RetrySocketTimeoutException("Retry:${e.message}", e)
            }
            throw e
        }
    }

}
