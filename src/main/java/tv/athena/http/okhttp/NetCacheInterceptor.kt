/*
 * Sets a Cache-Control max-age of maxAge seconds on every request before passing it down the
 * chain.
 */
package tv.athena.http.okhttp

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

class NetCacheInterceptor(private val maxAge: Long) : Interceptor{
    override fun intercept(chain: Chain): Response {
        val request: Request = chain.request()
        // maxAge is narrowed to Int for the builder, so 60 produces "max-age=60".
        val cacheControl = CacheControl.Builder()
                .maxAge(maxAge.toInt(), TimeUnit.SECONDS)
                .build();
        return chain.proceed(request.newBuilder().cacheControl(cacheControl).build());
    }
}
