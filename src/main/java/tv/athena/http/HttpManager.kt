/*
 * Builds one shared OkHttpClient from an HttpService's settings and turns each RequestImpl into an
 * OkHttp call, run either in the background with an ICallback or on the calling thread.
 * initHttpService must run first, because both lateinit fields are read by every later call. A
 * request passes the service's request interceptors, which may stop it, gets a body chosen by
 * buildRequestBody, and its raw Response is copied into a ResponseImpl. The service's response
 * interceptors see each outcome that reaches a response or a transport error, along with the time
 * since the request was allowed to run.
 */
package tv.athena.http

import android.util.Log
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.okhttp.NetCacheInterceptor
import tv.athena.http.okhttp.OkHttpDns
import tv.athena.http.okhttp.ResponseCacheInterceptor
import tv.athena.http.okhttp.RetryInterceptor
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals
import tv.athena.util.PathProvider

/**
 * <p>
 *
 * Network HttpManager init (内部类)
 */
internal object HttpManager {
    val TAG = "HttpManager"
    lateinit var mOkHttpClient: OkHttpClient

    /**
     * Default content types, used only when the request has no Content-Type header.
     */
    private val TEXT = MediaType.parse("text/plain; charset=utf-8")
    private val STREAM = MediaType.parse("application/octet-stream")
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    lateinit var mHttpService: HttpService

    fun initHttpService(httpService: HttpService) {
        mHttpService = httpService
        initOkHttp()
    }

    fun initOkHttp() {
        mHttpService.apply {
            val builder = OkHttpClient.Builder()

            builder.retryOnConnectionFailure(true)
            builder.followRedirects(true)
            // connectTimeout is read in seconds, while readTimeout and writeTimeout are read in
            // milliseconds.
            builder.connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
            builder.readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
            builder.writeTimeout(writeTimeout.toLong(), TimeUnit.MILLISECONDS)


            dns?.let {
                // 配置自定义DNS
                builder.dns(OkHttpDns(it))
            }

            // RetryInterceptor设置
            if (retryCount > 0) {
                builder.addInterceptor(
                    RetryInterceptor(retryCount)
                )
            }

            //cache
            if (cacheEnabled) {
                Log.d(TAG, "network cache filePath " + PathProvider.getCacheDirectory(AppGlobals.getAppContext()))
                // The disk cache lives in a "network" folder under the app cache directory and
                // holds at most 10 * 1024 * 1024 = 10,485,760 bytes.
                builder.cache(
                    Cache(
                        File(PathProvider.getCacheDirectory(AppGlobals.getAppContext()).toString(), "network"),
                        10 * 1024 * 1024
                    )
                )
                // Added as a network interceptor, so it runs only for requests that actually reach
                // the network and not for cache hits; the one below is an application interceptor
                // and runs for every call.
                builder.addNetworkInterceptor(
                    ResponseCacheInterceptor(maxAge)
                )
                builder.addInterceptor(
                    NetCacheInterceptor(maxAge)
                )
            }

            if (logEnabled) {
                val logInterceptor = HttpLoggingInterceptor(HttpLoggerMessageHandler())
                // BASIC logs only the request and response lines, not headers or bodies.
                logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
                builder.addInterceptor(logInterceptor)
            }

            // Each call replaces the client, and calls already built keep the client they were
            // created with.
            mOkHttpClient = builder.build()
        }
    }

    /**
     * When a request interceptor rejects the request, the failure callback runs at once on the
     * calling thread and no call is made; otherwise both callbacks run later on OkHttp's
     * dispatcher thread.
     */
    fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {

        //RequestInterceptor
        if (!onRequestIntercept(requestImpl)) {
            callback.onFailure(requestImpl, Exception("requestInterceptors make this request stop "))
            return
        }
        requestImpl.mCall = buildOkHttpCall(requestImpl)

        requestImpl.mCall?.enqueue(object : Callback {

            override fun onFailure(call: Call?, e: IOException?) {
                Log.w(TAG, "onFailure =  $requestImpl Error  = ${e?.message}")
                onResponseIntercept(requestImpl, null, e)
                callback.onFailure(requestImpl, e);
            }

            override fun onResponse(call: Call?, response: Response?) {
                var httpResponse: ResponseImpl<T> = parseResponse(requestImpl, response)

                Log.i(TAG, "onResponse = $httpResponse")

                // Only 2xx reaches onResponse; a 404, for example, becomes a failure with the
                // message "HTTP ERROR CODE 404". Response interceptors have already run inside
                // parseResponse, so they see non-2xx responses too.
                if (httpResponse.mCode in 200..299) {
                    callback.onResponse(httpResponse)
                } else {
                    // The body is closed only on this path; on success it stays open inside
                    // ResponseImpl for the callback to read.
                    response?.body()?.close()
                    callback.onFailure(requestImpl, Exception("HTTP ERROR CODE ${httpResponse.mCode}"))
                }


            }


        })
    }

    /**
     * Runs the request on the calling thread; a transport error reaches the response interceptors
     * and gives null.
     */
    fun <T> execute(requestImpl: RequestImpl<T>): IResponse<T>? {
        // A rejected request returns null without calling the response interceptors, and unlike
        // enqueue, non-2xx responses are returned as they are.
        if (!onRequestIntercept(requestImpl)) return null
        requestImpl.mCall = buildOkHttpCall(requestImpl)
        return try {
            parseResponse(requestImpl, requestImpl.mCall?.execute())
        } catch (e: IOException) {
            onResponseIntercept(requestImpl, null, e)
            null
        }
    }

    /**
     * With a null response the ResponseImpl keeps its defaults; for a header sent several times,
     * only its first value is kept.
     */
    private fun <T> parseResponse(request: RequestImpl<T>, response: Response?): ResponseImpl<T> {
        var httpResponse = ResponseImpl<T>(request.mResponseType)
        response?.let {
            httpResponse.mCode = it.code()
            httpResponse.okHttpResponseBody = it.body()
            it.headers()?.toMultimap()?.forEach { (k, v) ->
                httpResponse.mHeaders[k] = v[0]
            }
        }

        //ResponseInterceptor(回调耗时)
        onResponseIntercept(request, httpResponse, null)

        return httpResponse
    }

    /**
     * Interceptors run in list order, and the first one returning false stops the rest, leaving
     * mIsExecuted and mExecuteTime unset.
     */
    private fun <T> onRequestIntercept(request: RequestImpl<T>): Boolean {
        var intercepted = false
        mHttpService.interceptors.forEach {
            intercepted = !it.intercept(request)
            if (intercepted) return false
        }

        request.mIsExecuted = true
        request.mExecuteTime = System.currentTimeMillis()
        Log.i(TAG, "Request = $request ")
        return true
    }

    private fun <T> onResponseIntercept(request: RequestImpl<T>, response: ResponseImpl<*>?, e: IOException?) {
        mHttpService.responseInterceptors.forEach {
            // Elapsed time is measured from mExecuteTime; a request allowed at 1000 ms and
            // answered at 1250 ms reports 250.
            it.intercept(request, response, System.currentTimeMillis() - request.mExecuteTime, e)
        }
    }

    private fun <T> buildOkHttpCall(request: RequestImpl<T>): Call {

        // build okhttp request
        var httpRequest = Request.Builder()
        httpRequest.url(request.mUrl)
        // addHeader keeps repeated names instead of replacing them.
        request.mHeaders?.forEach { (k, v) ->
            httpRequest.addHeader(k, v)
        }

        // OkHttp's method check throws when GET or HEAD is given a body, or when POST, PUT or
        // PATCH is given none.
        httpRequest.method(request.mMethod, buildRequestBody(request))

        return mOkHttpClient.newCall(httpRequest.build())

    }

    private fun <T> buildRequestBody(request: RequestImpl<T>): RequestBody? {
        var body: RequestBody? = null

        // Multipart wins over params, and params over mBody; params are also sent as text parts of
        // the multipart body.
        if (request.mMultipartBodyList != null) {
            body = getMultiBody(request)
        } else if (request.mParams != null) {
            body = getFormBody(request)
        } else if (request.mBody != null) {
            body = getRequestBody(request)
        }


        //build progress
        if (request.mProgressListener != null && body != null) {
            // The body is wrapped only when there is both a listener and a body.
            return ProgressRequestBody(body, request.mProgressListener)
        }
        return body
    }

    private fun <T> getFormBody(request: RequestImpl<T>): RequestBody? {
        var builder = FormBody.Builder()
        request.mParams?.forEach { (k, v) ->
            builder.add(k, v)
        }
        return builder.build()
    }

    private fun <T> getMultiBody(request: RequestImpl<T>): RequestBody? {

        var builder = MultipartBody.Builder()
        // When the type string cannot be parsed, setType is skipped and the builder keeps its
        // default multipart type.
        MediaType.parse(request.mMultiPartType)?.let { builder.setType(it) }
        request.mMultipartBodyList?.forEach {
            builder.addFormDataPart(it.name, it.fileName, RequestBody.create(MediaType.parse(it.mimeType), it.file))
        }
        request.mParams?.forEach {
            builder.addFormDataPart(it.key, it.value)
        }

        return builder.build()
    }


    private fun getRequestBody(request: RequestImpl<*>): RequestBody {
        var body: RequestBody
        var content: Any? = request.mBody

        var mediaType: MediaType? = null
        // A Content-Type header overrides the default media type in every branch below.
        request.getHeader("Content-Type")?.let { mediaType = MediaType.parse(it) }

        when (content) {
            is String -> {
                // A String is checked for JSON: "{\"a\":1}" is sent as application/json, while
                // "hello" is sent as text/plain.
                if (isJson(content)) {
                    body = RequestBody.create(mediaType ?: JSON, content.toString())
                } else {
                    body = RequestBody.create(mediaType ?: TEXT, content)
                }
            }
            is ByteString -> body = RequestBody.create(mediaType ?: STREAM, content)
            is File -> body = RequestBody.create(mediaType ?: STREAM, content)
            is ByteArray -> body = RequestBody.create(mediaType ?: STREAM, content)
            is JSONObject, is JSONArray -> body = RequestBody.create(mediaType ?: JSON, content.toString())
            is RequestBody -> body = content
            else -> body = RequestBody.create(mediaType, content.toString())
        }
        return body
    }

    /**
     * Returns true when the text parses as a JSONObject or, failing that, as a JSONArray; "[1,2]"
     * fails the first parse and passes the second, and "123" fails both.
     */
    private fun isJson(input: String): Boolean {
        var ret = true
        try {
            JSONObject(input)
        } catch (e: Exception) {
            try {
                JSONArray(input)
            } catch (e1: Exception) {
                ret = false
            }
        }

        return ret
    }

    internal class HttpLoggerMessageHandler : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            var logMsg = StringBuilder().apply {
                // Every log line is given a leading space before being sent to the "HttpLog" tag.
                append(" ")
                append(message)
            }
            Logger.d("HttpLog", logMsg.toString())
        }
    }
}
