package gs.template.common.network.intercepter

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Turns an unexpected runtime error of the rest of the chain (a later interceptor, the DNS, a socket factory) into an
 * IOException, so the call fails through its callback instead of killing the dispatcher thread.
 */
class ErrorHandlingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: IOException) {
            throw e
        } catch (e: RuntimeException) {
            throw IOException("Request failed: ${chain.request().url()}", e)
        }
    }
}
