/*
 * Makes every response cacheable for maxAge seconds by rewriting its headers after the rest of the
 * chain returns.
 */
package tv.athena.http.okhttp

import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response

class ResponseCacheInterceptor(private val maxAge: Long) : Interceptor {

    override fun intercept(chain: Chain): Response {
        // 替换响应的缓存头，使响应可在 maxAge 秒内被缓存
        val originalResponse: Response = chain.proceed(chain.request())
        return originalResponse.newBuilder()
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", "public, max-age=$maxAge")
                .build()
    }
}
