/*
 * Receives the result of the direct config POST made by requestConfigByIP and reports the time
 * since requestStartTime through AppConfigInit.reportTimeCost.
 */
package gs.template.common.launch

import android.os.SystemClock
import gs.template.util.hiido.HiidoManager
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.klog.api.Logger

class RequestConfigCallback(private val requestStartTime: Long) : ICallback<ConfigResponse> {

    override fun onResponse(response: IResponse<ConfigResponse>) {
        // Cost is measured from the uptime taken in requestConfigByIP just before the request was
        // built.
        val cost = SystemClock.uptimeMillis() - requestStartTime
        val responseResult = response.getResult()
        AppConfigInit.reportTimeCost(cost, true)
        Logger.d("AppConfigTask", "requestConfigByIP Response success cost $cost, $responseResult")
        // A null result skips parsing, yet readiness is still posted below.
        responseResult?.let {
            AppConfig.parseCloudResponse(it)
            Logger.i("AppConfigTask", "requestConfigByIP Response ${HiidoManager.getHiidoId()}, ${AppConfig.getInt("goog_host_enable_quic", 0)}")
        }
        AppConfigInit.initFinishLiveData.postValue(true)
    }

    override fun onFailure(request: IRequest<ConfigResponse>, t: Throwable?) {
        val cost = SystemClock.uptimeMillis() - requestStartTime
        AppConfigInit.reportTimeCost(cost, true)
        // Failure only logs the cost and leaves initFinishLiveData untouched, so readiness must
        // then come from onRefreshConfigEvent.
        Logger.e("AppConfigTask", "requestConfigByIP Response failure cost $cost", t)
    }

}
