/*
 * Switches the scheme to https for requests whose host contains the configured substring, but only
 * while the remote config value goog_host_enable_quic is 1. Every other request passes through
 * unchanged.
 */
package gs.template.common.network.intercepter

import tv.athena.config.manager.AppConfig
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import tv.athena.klog.api.Logger

/**
 * QUIC 开启
 *
 *
 */
class GoogHostEnableQuicInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var originRequest: Request = chain.request()
        val host = originRequest.url().host()  //Get Host
        // The config value is read on each request with a default of 0, so toggling it affects the
        // very next call.
        if (host.contains("quic.host.example") && AppConfig.getInt("goog_host_enable_quic", 0) == 1) {
            // Only the scheme changes; host, path and query come from the original URL.
            val newUrl: HttpUrl = originRequest.url().newBuilder().scheme("https").build()
            originRequest = originRequest.newBuilder().url(newUrl).build()
            Logger.i("GoogHostEnableQuicInterceptor", "Force Use Cronet,QUIC")
        }
        return chain.proceed(originRequest)
    }
}
