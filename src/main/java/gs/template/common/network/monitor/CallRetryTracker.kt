package gs.template.common.network.monitor

import okhttp3.Call

/**
 * An event listener that counts the retries the retry interceptors make within a call.
 */
interface CallRetryTracker {
    fun onRetry(call: Call)
}
