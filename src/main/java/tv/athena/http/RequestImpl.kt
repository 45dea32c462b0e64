/*
 * Holds the mutable description of one HTTP request: URL, method, headers, params, body, multipart
 * parts, progress listener and expected response type. Callers fill it through setters that return
 * the same instance so calls can be chained. Running it is handed to HttpManager, either
 * synchronously through execute or asynchronously through enqueue, with this object passed as the
 * whole request. Header, param and multipart collections stay null until the first non-null add
 * creates them. cancel and isCanceled act only on the OkHttp Call held in mCall.
 */
package tv.athena.http

import java.lang.reflect.Type
import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IResponse
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

class RequestImpl<T> : IUpLoadRequest<T> {

    var mUrl: String = ""
    var mMethod: String = "GET"
    var mHeaders: MutableMap<String, String>? = null
    var mParams: MutableMap<String, String>? = null
    var mIsExecuted = false
    var mProgressListener: IProgressListener? = null
    var mMultipartBodyList: MutableList<IMultipartBody>? = null
    var mMultiPartType: String? = null
    var mBody: Any? = null
    /**
     * Must be assigned before anything reads it, or a lateinit access exception is thrown.
     */
    lateinit var mResponseType: Type

    var mExecuteTime: Long = 0
    var mCall: Call? = null //只是为了 cancel

    override fun execute(): IResponse<T>? {
        return HttpManager.execute(this)
    }

    override fun enqueue(callback: ICallback<T>) {
        HttpManager.enqueue(this, callback)
    }

    override fun cancel(): Boolean {
        mCall?.cancel()
        // Reports what the Call says after cancelling; with no Call yet nothing is cancelled and
        // false is returned.
        return mCall?.isCanceled() ?: false
    }

    override fun isCanceled(): Boolean {
        return mCall?.isCanceled() ?: false
    }

    override fun getUrl(): String {
        return mUrl
    }

    override fun setUrl(url: String): RequestImpl<T> {
        mUrl = url
        return this
    }

    override fun getMethod(): String {
        return mMethod
    }

    override fun setMethod(method: String): RequestImpl<T> {
        mMethod = method
        return this
    }

    /**
     * 功能描述：批量添加Headers
     */
    override fun addHeaders(headers: Map<String, String>?): RequestImpl<T> {
        // A null map is ignored, and keys already present are overwritten by the new values.
        if (headers != null) {
            checkHeadersMap()
            mHeaders?.putAll(headers)
        }
        return this
    }

    /**
     * 功能描述：根据key 获取header
     */
    override fun getHeader(name: String): String? {
        return mHeaders?.get(name)
    }

    override fun getHeaders(): MutableMap<String, String>? {
        return mHeaders
    }

    override fun addHeader(name: String, value: String?): RequestImpl<T> {
        // A null value skips the header entirely instead of removing it, so an earlier value for
        // the same name stays.
        if (value != null) {
            checkHeadersMap()
            mHeaders?.put(name, value)
        }
        return this
    }

    private fun checkHeadersMap() {
        // Created lazily, so getHeaders returns null until at least one header has been added.
        if (mHeaders == null) {
            mHeaders = mutableMapOf()
        }
    }

    override fun addHttpParams(params: Map<String, String>?): RequestImpl<T> {
        if (params != null) {
            checkParamsMap()
            mParams?.putAll(params)
        }
        return this
    }

    override fun addHttpParam(name: String, value: String?): RequestImpl<T> {
        // As with headers, a null value is dropped and the map is created only on the first real
        // entry.
        if (value != null) {
            checkParamsMap()
            mParams?.put(name, value)
        }
        return this
    }

    override fun getHttpParam(name: String): String? {
        return mParams?.get(name)
    }

    override fun getHttpParams(): Map<String, String>? {
        // Returns the internal map itself under a read-only type, or null if no param was ever
        // added.
        return mParams
    }

    private fun checkParamsMap() {
        if (mParams == null) {
            mParams = mutableMapOf()
        }
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot sit inside a call chain.
     */
    override fun setBody(body: Any) {
        mBody = body
    }

    override fun setProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        mProgressListener = progressListener
        return this
    }

    fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        if (mMultipartBodyList == null) {
            mMultipartBodyList = mutableListOf()
        }
        mMultipartBodyList?.add(args)
        return this
    }


    /**
     * Appends in the given order and keeps duplicates; an empty list still creates the backing
     * list.
     */
    fun addMultipartBodys(args: List<IMultipartBody>): RequestImpl<T> {
        if (mMultipartBodyList == null) {
            mMultipartBodyList = mutableListOf()
        }
        mMultipartBodyList?.addAll(args)
        return this
    }

    /**
     * 功能描述：设置文件上传类型  "multipart/form-data"
     */
    fun setMultiPartType(multiPartType: String): RequestImpl<T> {
        mMultiPartType = multiPartType
        return this
    }

    override fun toString(): String {
        // Body, progress listener, multipart parts, response type and Call are left out of this
        // text.
        return "RequestImpl(mUrl='$mUrl', mMethod='$mMethod', mHeaders=$mHeaders, mParams=$mParams, mIsExecuted=$mIsExecuted,  mMultiPartType=$mMultiPartType)"
    }
}
