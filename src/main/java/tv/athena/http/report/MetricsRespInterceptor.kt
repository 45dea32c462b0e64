/*
 * Reports each HTTP call's status code and cost to HiidoSDK inside a CoroutinesTask. The report is
 * keyed by appScode and the URL with its query removed.
 */
package tv.athena.http.report

import android.util.Log
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * 接口上报 sreturnCode,耗时,返回码
 *
 */
class MetricsRespInterceptor(var appScode: Int) : IResponseInterceptor {
    override fun intercept(request: IRequest<*>, response: IResponse<*>?, cost: Long, t: Throwable?) {
        CoroutinesTask({
            // A missing response or status code is reported as "-1".
            val statusCode = response?.statusCode?.toString() ?: "-1"
            val url = request.url?.let {
                //去除url参数
                if (it.contains("?")) {
                    val index = it.indexOf("?")
                    it.substring(0, index)
                } else {
                    it
                }
            } ?: "unKnow"
            // httpcode 监控
            Log.d("HttpReport", "sCode : $appScode ,url : $url---> statusCode : $statusCode  --->cost : $cost")
            HiidoSDK.instance().reportReturnCode(appScode, url, cost, statusCode)
        }).run()
    }
}
