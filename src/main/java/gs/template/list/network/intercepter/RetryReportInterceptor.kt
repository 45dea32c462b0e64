/*
 * Gives subclasses reportRetry, which hands the call to the event listener only if it is a
 * CallRetryTracker on OkHttp's own chain, and otherwise does nothing.
 */
package gs.template.list.network.intercepter

import gs.template.common.network.monitor.CallRetryTracker
import okhttp3.Interceptor
import okhttp3.internal.http.RealInterceptorChain

abstract class RetryReportInterceptor : Interceptor {

    fun reportRetry(chain: Interceptor.Chain) {
        if (chain !is RealInterceptorChain) {
            return
        }
        val eventListener = chain.eventListener()
        if (eventListener is CallRetryTracker) {
            eventListener.onRetry(chain.call())
        }
    }
}
