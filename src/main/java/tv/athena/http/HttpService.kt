package tv.athena.http

import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.annotationconverter.AnnotationConverter
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor

/**
 * The IHttpService the registry hands out (IHttpService$$AxisBinder). create() turns each call of an
 * annotated API interface into a RequestImpl that HttpManager runs on OkHttp. The service is its own
 * config: change a setting, then apply() rebuilds the client. Connect timeout is kept in seconds,
 * read and write timeouts in milliseconds, as HttpManager reads them.
 */
@ServiceRegister(serviceInterface = IHttpService::class)
class HttpService : IHttpService, IHttpService.IHttpConfig, AxisLifecycle {

    var connectTimeout: Long = 10
    var readTimeout: Long = 10_000
    var writeTimeout: Long = 10_000
    var dns: IDns? = null
    var retryCount: Int = 0
    var cacheEnabled = false
    var maxAge: Long = 0
    var logEnabled = false
    var convertToHttps = false
    val interceptors: MutableList<IRequestInterceptor> = mutableListOf()
    val responseInterceptors: MutableList<IResponseInterceptor> = mutableListOf()
    private val baseUrlMapping: MutableMap<String, String> = mutableMapOf()

    override fun init() {
        HttpManager.initHttpService(this)
    }

    override fun getConfig(): IHttpService.IHttpConfig = this

    override fun apply(): IHttpService {
        HttpManager.initHttpService(this)
        return this
    }

    override fun dns(dns: IDns): IHttpService.IHttpConfig = apply { this.dns = dns }

    override fun putBaseUrlMapping(key: String, url: String): IHttpService.IHttpConfig =
        apply { baseUrlMapping[key] = url }

    override fun readTimeout(timeout: Long, unit: TimeUnit): IHttpService.IHttpConfig =
        apply { readTimeout = unit.toMillis(timeout) }

    override fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit): IHttpService.IHttpConfig =
        apply { connectTimeout = unit.toSeconds(connTimeOut) }

    override fun writeTimeout(timeout: Long, unit: TimeUnit): IHttpService.IHttpConfig =
        apply { writeTimeout = unit.toMillis(timeout) }

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(service: Class<T>): T =
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
            buildRequest(method, args ?: emptyArray())
        } as T

    private fun buildRequest(method: Method, args: Array<Any?>): RequestImpl<Any> {
        val builder = RequestBuilder<Any>()
        method.annotations.forEach {
            AnnotationConverter.parseMethodAnnotation(builder, it, baseUrlMapping, convertToHttps)
        }
        val types = method.genericParameterTypes
        method.parameterAnnotations.forEachIndexed { i, annotations ->
            AnnotationConverter.parseParameterAnnotations(builder, annotations, types[i], args[i])
        }
        val request = builder.toRequest()
        // IRequest<T>: T is what the response body is parsed into.
        request.mResponseType = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
        return request
    }
}
