/*
 * Gives each API server a Retrofit instance and a request path with a cache. RetrofitForHost keeps
 * one Retrofit for the current base URL and rebuilds it when baseUrl() changes. HttpMasterBase
 * picks that URL from its host list and turns each request into a Retrofit call. Depending on the
 * CachePolicy, it answers from its in-memory cache keyed by method and URL and/or enqueues the
 * call. Running holders are tracked so that cancelAll can stop them, and every callback checks for
 * a cancel first.
 */
package gs.template.common.network.http

import android.os.Handler
import android.os.Looper
import gs.template.common.network.http.callback.HttpCallback
import gs.template.common.network.http.callback.HttpDataCallback
import gs.template.common.network.http.callback.HttpRequestCallback
import gs.template.common.network.http.respon.ErrorResponse
import gs.template.common.network.http.respon.HttpError
import gs.template.common.network.http.respon.HttpResponse
import gs.template.common.network.metrics.MetricsConverterFactory
import gs.template.common.network.util.CachePolicy
import gs.template.common.network.util.DataFrom
import gs.template.util.BasicConfig
import gs.template.util.NetworkUtils
import gs.template.util.env.EnvUriSetting
import gs.template.util.http.OkhttpClientMgr
import gs.template.util.uriprovider.Env
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.athena.klog.api.Logger

/**
 * The Retrofit of one of the app's OkHttp clients (see OkHttpClientInit) for a base URL, made again when the URL
 * changes; the metrics converter reports each parsed answer.
 */
internal class RetrofitForHost(private val clientId: Int) {
    private var retrofit: Retrofit? = null

    /**
     * Synchronized so that concurrent callers do not each build a Retrofit for the same new URL.
     */
    @Synchronized
    fun get(baseUrl: String): Retrofit {
        val current = retrofit
        // Trailing slashes are ignored, so a base URL with or without a final slash reuses the
        // same Retrofit.
        if (current != null && current.baseUrl().toString().trimEnd('/') == baseUrl.trimEnd('/')) {
            return current
        }
        // Retrofit consults converter factories in the order they are added, so
        // MetricsConverterFactory is asked before Gson.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkhttpClientMgr.getIns().getOkHttpClient(clientId))
            .addConverterFactory(MetricsConverterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .also { retrofit = it }
    }
}

/**
 * One API server: its hosts (production, test, pre-release) chosen by setTest and the environment setting, the
 * Retrofit APIs on it, and requests with a cache policy whose results come back on the main thread. Answers of code 0
 * are kept in memory by URL for the cache policies.
 */
abstract class HttpMasterBase(clientId: Int) {
    private var test = false
    /**
     * Index 0 is production, 1 is test and 2 is pre-release when given. setHosts must run before
     * baseUrl, because an empty array makes the indexing throw.
     */
    private var hosts: Array<out String> = emptyArray()
    private val retrofits = RetrofitForHost(clientId)
    private val holders = CopyOnWriteArrayList<HttpDataRequestHolder<*>>()
    /**
     * Keyed by "METHOD URL", for example "GET " followed by the full URL with its query. The
     * values are each request's answer data, whatever its type.
     */
    private val cache = ConcurrentHashMap<String, Any>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setTest(test: Boolean) {
        this.test = test
    }

    protected fun setHosts(vararg hosts: String) {
        this.hosts = hosts
    }

    /**
     * The test host when set to test, the pre-release host (where there is one) in the ProductPre environment, else
     * the production host; the local server instead while one is set.
     */
    fun baseUrl(): String {
        val named = when {
            // In test mode hosts[1] is used regardless of the environment setting.
            test -> hosts[1]
            hosts.size > 2 && EnvUriSetting.getUriSetting() == Env.ProductPre -> hosts[2]
            else -> hosts[0]
        }
        return EnvUriSetting.host(named)
    }

    /**
     * Each call creates a new API proxy; the Retrofit behind it is reused while baseUrl() stays
     * the same.
     */
    fun <T> createApi(api: Class<T>): T = retrofits.get(baseUrl()).create(api)

    /**
     * The three public overloads differ only in the callback type and in the error object that
     * wraps code and message. All three share the private request below.
     */
    fun <T> request(request: HttpDataRequestHolder.HttpDataRequest<T>, policy: CachePolicy, callback: HttpCallback<T>) =
        request(request, policy, { from, data -> callback.onSuccess(from, data) },
            { from, code, msg -> callback.onError(from, ErrorResponse(code, msg)) })

    fun <T> request(request: HttpDataRequestHolder.HttpDataRequest<T>, policy: CachePolicy, callback: HttpDataCallback<T>) =
        request(request, policy, { from, data -> callback.onSuccess(from, data) },
            { from, code, msg -> callback.onFailure(from, ErrorResponse(code, msg)) })

    fun <T> request(request: HttpDataRequestHolder.HttpDataRequest<T>, policy: CachePolicy, callback: HttpRequestCallback<T>) =
        request(request, policy, { from, data -> callback.onSuccess(from, data) },
            { from, code, msg -> callback.onFailure(from, HttpError(code, msg)) })

    /**
     * Cancels every request still running.
     */
    fun cancelAll() {
        // Each cancel stops its call and releases its request. A response already in flight then
        // hits the isCanceled check and is dropped.
        holders.forEach { it.cancel() }
        holders.clear()
    }

    private fun <T> request(
        request: HttpDataRequestHolder.HttpDataRequest<T>, policy: CachePolicy,
        success: (DataFrom, T?) -> Unit, failure: (DataFrom, Int, String) -> Unit
    ): HttpDataRequestHolder<T> {
        val holder = HttpDataRequestHolder(request)
        request.onRequestStart()
        val call = request.createCall()
        // call.request() builds the OkHttp request without sending it, which gives the cache key
        // before any network work.
        val key = call.request().method() + " " + call.request().url()
        @Suppress("UNCHECKED_CAST")
        val cached = cache[key] as T?
        if (policy != CachePolicy.ONLY_NET) {
            // ONLY_CACHE answers from the cache even when it holds nothing (null data)
            if (cached != null || policy == CachePolicy.ONLY_CACHE) {
                // Posted rather than called inline, so the callback runs after request() has
                // returned the holder, which can still be canceled.
                mainHandler.post { if (!holder.isCanceled) success(DataFrom.Cache, cached) }
            }
            // ONLY_CACHE always stops here, and CACHE_PRIORITY stops only on a hit. Any other
            // policy except ONLY_NET goes on to the network after posting a cached answer, so its
            // callback can fire twice, first from Cache and then from Net.
            if (policy == CachePolicy.ONLY_CACHE || (policy == CachePolicy.CACHE_PRIORITY && cached != null)) {
                return holder
            }
        }
        // Without a network the call is never enqueued and failure code -10001 is posted. A cached
        // answer posted above still arrives first, because the handler runs posts in order.
        if (!NetworkUtils.isNetworkAvailable(BasicConfig.getInstance().appContext)) {
            mainHandler.post { if (!holder.isCanceled) failure(DataFrom.Net, -10001, "no network") }
            return holder
        }
        // The call is stored before enqueue so that a cancel() during the request can cancel it.
        holder.call = call
        holders.add(holder)
        call.enqueue(object : Callback<HttpResponse<T>> {
            override fun onResponse(call: Call<HttpResponse<T>>, response: Response<HttpResponse<T>>) {
                // Removed first in both callbacks, so finished requests are no longer held or
                // canceled later by cancelAll.
                holders.remove(holder)
                if (holder.isCanceled) return
                val body = response.body()
                when {
                    // Checks run in order: HTTP status, then a missing body, then the server's
                    // code. Only code 0 counts as success.
                    !response.isSuccessful -> failure(DataFrom.Net, response.code(), response.message())
                    body == null -> failure(DataFrom.Net, -1, "empty answer")
                    body.code != 0 -> failure(DataFrom.Net, body.code, body.message ?: "")
                    else -> {
                        val data = body.data
                        // Null data removes the old entry, so later cache reads find nothing
                        // instead of older data, and success still receives the null.
                        if (data != null) cache[key] = data else cache.remove(key)
                        success(DataFrom.Net, data)
                    }
                }
            }

            override fun onFailure(call: Call<HttpResponse<T>>, t: Throwable) {
                holders.remove(holder)
                if (holder.isCanceled) return
                Logger.w("HttpMaster", "request failed ${call.request().url()}: $t")
                // Transport errors report code -1 with the exception text as the message.
                failure(DataFrom.Net, -1, t.toString())
            }
        })
        return holder
    }
}
