/*
 * For hosts containing "media.cdn.example", the URL scheme is rewritten to https when the remote
 * config flag goog_host_enable_quic is 1. All other requests pass through unchanged.
 */
package gs.template.list.network.intercepter

import gs.template.util.GSAppConfig
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.klog.api.Logger

class GoogHostEnableQuicInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val host = request.url().host()
        // With the default of 0, the rewrite stays off when the key is absent.
        if (host.contains("media.cdn.example") && GSAppConfig.getInt("goog_host_enable_quic", 0) == 1) {
            val httpUrl = request.url().newBuilder()
                .scheme("https")
                .build()
            request = request.newBuilder()
                .url(httpUrl)
                .build()
            Logger.i("GoogHostEnableQuicInterceptor", "Force Use Cronet,QUIC")
        }
        return chain.proceed(request)
    }
}
