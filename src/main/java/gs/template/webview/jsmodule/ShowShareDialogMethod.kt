/*
 * Answers the "showShareDialog" JS call with a default ResultData serialized to JSON, ignoring
 * param and the web API; the JSON is returned and, when a callback exists, also passed to it
 * wrapped in single quotes.
 */
package gs.template.webview.jsmodule

import mt.service.web.IJsApiModule
import mt.service.web.IJsApiModule.IJSCallback
import mt.service.web.IJsSupportWebApi
import mt.service.web.ResultData
import tv.athena.util.JsonUtil

class ShowShareDialogMethod : IJsApiModule.IJsApiMethod {

    override fun methodName(): String {
        return "showShareDialog"
    }

    override fun invoke(
        param: String,
        callback: IJSCallback?,
        webApi: IJsSupportWebApi
    ): String {
        val result = ResultData()
        val json = JsonUtil.toJson(result)
        if (callback != null) {
            callback?.invokeCallback("'$json'")
        }
        return json!!
    }
}
