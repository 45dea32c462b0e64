/*
 * Resends a failed request while the device stays connected, up to a cap, and returns the last
 * response.
 */
package tv.athena.http.okhttp

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response
import tv.athena.http.HttpManager
import tv.athena.util.AppGlobals
import tv.athena.util.NetworkUtils

class RetryInterceptor(private val maxRetry: Int) : Interceptor {
    override fun intercept(chain: Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        var tryCount = 1
        Log.d(HttpManager.TAG, "RetryInterceptor = $tryCount response = $response")
        // Without an application context, the first response is returned with no retries.
        val context = AppGlobals.application ?: return response
        // maxRetry counts every call, including the first. With 3, the checks pass at tryCount 1
        // and 2, so there are three calls in total.
        while (NetworkUtils.isConnected(context) && !response!!.isSuccessful && tryCount++ < maxRetry) {
            Log.d(HttpManager.TAG, "RetryInterceptor = $tryCount response = $response")
            // Each discarded response is closed before the next call.
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}
