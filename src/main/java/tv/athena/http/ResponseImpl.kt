/*
 * Wraps an OkHttp response body and turns it into T according to the type given at construction.
 * String types get the raw text, InputStream types get the body's byte stream, and any other type
 * is parsed from the JSON text. The text is read at most once and cached, since reading consumes
 * the body.
 */
package tv.athena.http

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import okhttp3.ResponseBody
import tv.athena.http.api.IResponse
import tv.athena.util.JsonUtil

class ResponseImpl<T> constructor(private val mResponseType: Type) : IResponse<T> {
    var mContent: String? = null
    var okHttpResponseBody: ResponseBody? = null
    var isClose = false

    var mCode: Int? = -1
    var mHeaders: MutableMap<String, String> = mutableMapOf()

    override fun getResult(): T? {
        try {
            // Only plain classes are checked here; a parameterized type such as a List of some
            // class goes straight to JSON parsing.
            if (mResponseType is Class<*>) {
                if (String::class.java.isAssignableFrom(mResponseType)) {
                    return getContent() as T
                }
                if (InputStream::class.java.isAssignableFrom(mResponseType)) {
                    return okHttpResponseBody?.byteStream() as T
                }
            }
            val content = getContent()!!
            return JsonUtil.parseObject(content, mResponseType)
        } catch (e: Exception) {
            return null
        }

    }

    @Throws(IOException::class)
    fun getContent(): String? {
        // Once the body has been read, later calls return the cached value even if it was null or
        // empty.
        if (!isClose) {
            if (mContent.isNullOrEmpty()) {
                mContent = okHttpResponseBody?.string()
                isClose = true
            }
        }
        return mContent
    }

    override fun getStatusCode(): Int {
        return mCode ?: -1
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$mCode, mHeaders=$mHeaders)"
    }
}
