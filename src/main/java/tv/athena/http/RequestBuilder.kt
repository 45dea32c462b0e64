/*
 * Gathers the parts of an HTTP request through chained calls that each return the same builder.
 * Headers, POST parameters, multipart parts, method and body go straight to one RequestImpl, while
 * the URL and the GET query text stay here. toRequest then joins the base URL and the query and
 * stores the result on that request. Call toRequest once per builder, because mUrlBuilder keeps
 * whatever earlier calls appended.
 */
package tv.athena.http

import android.util.Log
import tv.athena.http.api.IMultipartBody
import java.net.URLEncoder

class RequestBuilder<T> {
    private var mRelativeUrl: String = ""
    /**
     * When set, createUrl uses this instead of mRelativeUrl.
     */
    var mGotUrl: String? = null
    /**
     * Every setter changes this instance, and toRequest returns this same object instead of a
     * copy.
     */
    var mRequest  = RequestImpl<T>()
    private val mUrlBuilder: StringBuilder = StringBuilder()
    /**
     * Holds "name=value&" pairs. Only the values are URL-encoded; the names are appended as given.
     */
    private val mGetParamBuilder: StringBuilder = StringBuilder()

    fun addMultipartBody(args: IMultipartBody): RequestBuilder<T> {
        mRequest.addMultipartBody(args)
        return this
    }

    fun addMultipartBodys(args: List<IMultipartBody>):  RequestBuilder<T> {
        mRequest.addMultipartBodys(args)
        return this
    }

    fun addGetParams(params: Map<String, String>):  RequestBuilder<T> {
        // Pairs are appended with the value URL-encoded, each ending in '&', which createUrl trims.
        params.mapNotNull { mGetParamBuilder.append(it.key).append("=").append(URLEncoder.encode(it.value, "UTF-8")).append("&") }
        return this
    }

    /**
     * For example, addGetParam("q", "a b") appends "q=a+b&", because URLEncoder turns a space into
     * '+'.
     */
    fun addGetParam(name: String, value: String):  RequestBuilder<T> {
        mGetParamBuilder
                .append(name)
                .append("=")
                .append(URLEncoder.encode(value, "UTF-8"))
                .append("&")
        return this
    }

    fun addPostParams(params: Map<String, String>):  RequestBuilder<T> {
        mRequest.addHttpParams(params)
        return this
    }

    fun addPostParam(name: String, value: String):  RequestBuilder<T> {
        mRequest.addHttpParam(name, value)
        return this
    }

    fun setRelativeUrl(url: String):  RequestBuilder<T> {
        Log.e("HttpService:", "builder   --url:" + url)
        mRelativeUrl = url
        return this
    }

    fun addHeader(name: String, value: String):  RequestBuilder<T> {
        mRequest.addHeader(name, value)
        return this
    }

    fun addHeaders(headers: Map<String, String>):  RequestBuilder<T> {
        mRequest.addHeaders(headers)
        return this
    }


    fun setMethod(method: String):  RequestBuilder<T> {
        mRequest.setMethod(method)
        return this
    }

    fun setMultiPartType(multiPartType: String):  RequestBuilder<T> {
        mRequest.setMultiPartType(multiPartType)
        return this
    }

    fun setBody(body: Any):  RequestBuilder<T> {
        mRequest.setBody(body)
        return this
    }

    fun toRequest(): RequestImpl<T> {
        mRequest.setUrl(createUrl())
        return mRequest
    }

    // Full URL (or relative URL) followed by the collected GET parameters without the trailing '&'
    private fun createUrl(): String {
        // If neither URL was set, the empty default mRelativeUrl leaves only the query part.
        if (mGotUrl != null) {
            mUrlBuilder.append(mGotUrl!!)
        } else {
            mUrlBuilder.append(mRelativeUrl)
        }

        if (mGetParamBuilder.isNotEmpty()) {
            // For example, base "/user" with "id=5&" becomes "/user?id=5".
            if (!mUrlBuilder.contains("?")) {
                mUrlBuilder.append("?")
            }
            // The isNotEmpty check keeps the index at least 0. The deleteCharAt call also shortens
            // mGetParamBuilder itself.
            mUrlBuilder.append(mGetParamBuilder.deleteCharAt(mGetParamBuilder.length - 1))
        }
        return mUrlBuilder.toString()
    }
}
