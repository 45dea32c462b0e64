/*
 * Base for the retrying interceptors. reportRetry notifies the event listener only when it is a
 * CallRetryTracker on a RealInterceptorChain, and does nothing otherwise.
 */
package gs.template.common.network.intercepter

import gs.template.common.network.monitor.CallRetryTracker
import okhttp3.Interceptor
import okhttp3.internal.http.RealInterceptorChain

/**
 * Retry上报
 */
abstract class RetryReportInterceptor : Interceptor {

    fun reportRetry(chain: Interceptor.Chain) {
        if (chain !is RealInterceptorChain) return
        val callTag = chain.eventListener()
        if (callTag !is CallRetryTracker) return
        callTag.onRetry(chain.call())
    }

}
