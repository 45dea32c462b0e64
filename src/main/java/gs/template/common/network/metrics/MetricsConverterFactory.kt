/*
 * Wraps Retrofit's next response-body converter so that each conversion is timed and its outcome
 * is reported to HiidoSDK. responseBodyConverter builds the endpoint URL from the base URL plus
 * the GET or POST path, then returns a converter that delegates parsing and measures the elapsed
 * milliseconds. It reports through safeReport on both success and failure. reportMetrics turns the
 * outcome into a numeric code and a message. Any failure while reporting is only logged, so it
 * cannot change what the conversion returns or throws.
 */
package gs.template.common.network.metrics

import android.text.TextUtils
import com.google.gson.JsonParseException
import com.yy.hiidostatis.api.HiidoSDK
import gs.template.util.http.Result
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST
import tv.athena.klog.api.Logger
import java.io.IOException
import java.lang.reflect.Type

/**
 * 为了上报结果数据而做的 Response 转换工厂
 *
 */
object MetricsConverterFactory : Converter.Factory() {
    private var TAG = "MetricsRetrofitConverter"

    override fun responseBodyConverter(type: Type?, annotations: Array<Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        // If no GET or POST annotation has a non-empty value, the path is empty and the reported
        // URL is just the base URL.
        val uri: String = getRequestPath(annotations!!)
        val url = String.format("%s%s", retrofit!!.baseUrl(), uri)
        // Passing this factory as the skip point makes Retrofit return the converter registered
        // after it, which does the actual parsing.
        val converter = retrofit.nextResponseBodyConverter<Any>(this, type!!, annotations)
        return object : Converter<ResponseBody, Any?> {
            override fun convert(value: ResponseBody): Any? {
                val contentLength = value.contentLength()
                // A body that declares length 0 returns null with no report; an unknown length
                // (-1) is still converted.
                if (contentLength == 0L) {
                    return null
                }

                val start = System.currentTimeMillis()
                var result: Any? = null
                try {
                    result = converter.convert(value)
                    safeReport(url, result, null, value, System.currentTimeMillis() - start)
                } catch (e: Throwable) {
                    safeReport(url, null, e, value, System.currentTimeMillis() - start)
                    // The error is rethrown after reporting so that callers see the same exception
                    // the delegate raised.
                    throw e
                }
                return result

            }

        }
    }

    private fun safeReport(uri: String, result: Any?, ex: Throwable?, body: ResponseBody, usedTime: Long) {
        try {
            reportMetrics(uri, result, ex, body, usedTime)
        } catch (e: Throwable) {
            Logger.w(TAG, "Report Error?? %s", e)
        }
    }

    private fun reportMetrics(uri: String, result: Any?, ex: Throwable?, body: ResponseBody, usedTime: Long) {
        val code: Int
        val msg: String
        if (ex == null) {
            if (result != null) {
                // Codes: a Result keeps its own code; any other type gives -9998 with its class
                // name; null gives -9999; exceptions give -9997 for IOException, -9996 for
                // JsonParseException and -9995 otherwise.
                if (result is Result<*>) {
                    code = result.code
                    msg = result.message ?: ""
                } else {
                    msg = result::class.java.toString()
                    code = -9_998
                }
            } else {
                msg = "result is null"
                code = -9_999
            }
        } else {
            if (ex is IOException) {
                code = -9_997
                msg = "${ex::class.java.simpleName}:${ex.message}:${ex.cause}"
            } else if (ex is JsonParseException) {
                code = -9_996
                msg = "${ex::class.java.simpleName}:${ex.message}:${ex.cause}"
            } else {
                code = -9_995
                msg = "${ex::class.java.simpleName}:${ex.message}:${ex.cause}"
            }


        }

        // A Result with code 0 is reported but not logged as a warning.
        if (code != 0) {
            Logger.w(TAG, "converter response Error?? Code: %d  Msg: %s  %s ", code, msg, uri)
        }

        val param = mapOf(
                Pair("code", code.toString()),
                Pair("msg", msg),
                Pair("ContentType", body.contentType().toString()),
                Pair("time", usedTime.toString())
        )
        HiidoSDK.instance().reportSrcData(50274, uri, "Retrofit", usedTime, param)
        HiidoSDK.instance().reportReturnCode(50273, uri, usedTime, code.toString())
    }

    private fun getRequestPath(annotations: Array<Annotation>): String {
        for (annotation in annotations) {
            val path = getRequestPathFromAnnotation(annotation)
            // The first annotation that yields a non-empty path wins, and later ones are not
            // checked.
            if (!TextUtils.isEmpty(path)) {
                return path!!
            }
        }
        return ""
    }

    private fun getRequestPathFromAnnotation(annotation: Annotation?): String? {
        if (annotation == null) {
            return null
        }

        return when (annotation) {
            is GET -> annotation.value
            is POST -> annotation.value
            else -> {
                // Every annotation that is not GET or POST is logged here at debug level, even on
                // successful lookups.
                Logger.d(TAG, "getRequestPathFromAnnotation Failed %s", annotation)
                null
            }
        }
    }


}
