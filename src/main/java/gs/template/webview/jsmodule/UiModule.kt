/*
 * Serves the "ui" module of the JavaScript bridge: invoke compares the requested method name with
 * each handler in turn and passes param, callback and web API to the first match. The three
 * navigation bar handlers post a Runnable to the activity's UI thread and set code -1 when there
 * is no activity. The other handlers call the web API directly, only register the callback, or
 * ignore the web API. Every handler returns a ResultData serialized as JSON, and most also pass
 * that JSON, wrapped in single quotes, to the callback.
 */
package gs.template.webview.jsmodule

import gs.template.router.NavigationRouter
import java.util.regex.Pattern
import mt.service.web.IJsApiModule
import mt.service.web.IJsApiModule.IJSCallback
import mt.service.web.IJsSupportWebApi
import mt.service.web.ResultData
import org.json.JSONObject
import tv.athena.klog.api.Logger
import tv.athena.util.JsonUtil

class UiModule : IJsApiModule {
    private val TAG = "UiModule"
    private val moduleIdentifier = "ui"

    fun getTAG(): String {
        return TAG
    }
    override fun moduleName(): String {
        return moduleIdentifier
    }

    override fun invoke(method: String, param: String, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi): String {
        Logger.d(TAG, "invoke method=%s, param=%s", method, param)
        var result = ""
        // Names are checked in this fixed order and the first match wins, so each handler name
        // must be unique.
        if(method == showShareDialogMethod.methodName()){
            return showShareDialogMethod.invoke(param,callback,webApi)
        }else if(method == setNavigationBarMethod.methodName()){
            return setNavigationBarMethod.invoke(param,callback,webApi)
        }else if(gotoMethod.methodName()==method){
            return gotoMethod.invoke(param,callback,webApi)
        }else if(setPullRefreshEnableMethod.methodName()==method){
            return setPullRefreshEnableMethod.invoke(param,callback,webApi)
        }else if(method == hideNavigationBarMethod.methodName()){
            return hideNavigationBarMethod.invoke(param,callback,webApi)
        }else if(method == doNavigationBackMethod.methodName()){
            return doNavigationBackMethod.invoke(param,callback,webApi)
        }else if(method == showSelectPicturePageMethod.methodName()){
            return showSelectPicturePageMethod.invoke(param,callback,webApi)
        }else if(method == startSharePageMethod.methodName()){
            return startSharePageMethod.invoke(param,callback,webApi)
        }else if(method == saveFileToLocalMethod.methodName()){
            return saveFileToLocalMethod.invoke(param,callback,webApi)
        }

        // No handler matched, so the reply is ResultData(-1, "", ""); for example, method "foo"
        // gets this reply, and the callback is never invoked on this path.
        val result1 = JsonUtil.toJson(ResultData(-1, result, ""))
        return result1!!
    }

    /**
     * 打开 uri
     */
    private val gotoMethod : IJsApiModule.IJsApiMethod = object : IJsApiModule.IJsApiMethod{
        override fun methodName(): String {
            return "goto"
        }

        override fun invoke(
            param: String,
            callback: IJSCallback?,
            webApi: IJsSupportWebApi
        ): String {
            val result = run result@{
                val resultData = ResultData()
                // Parse errors and exceptions thrown by the router are logged and swallowed. The
                // reply is therefore always the default ResultData, even when navigation failed.
                try {
                    val json: JSONObject = JSONObject(param)
                    // A missing "uri" key falls back to the empty default, and that value is still
                    // handed to the router.
                    val uri: String = json.optString("uri", "")
                    Logger.d(TAG, "goto uri:$param")
                    val activity = webApi.getActivity()

                    // With no activity, navigation is skipped without changing the result code,
                    // unlike the navigation bar handlers.
                    if (activity != null) {
                        NavigationRouter.navigate(activity, uri)
                    }
                } catch (e: Exception) {
                    Logger.i(TAG, "goto error = %s", e.toString())
                }
                val result1 = JsonUtil.toJson(resultData)
                if (callback != null) {
                    callback?.invokeCallback("'$result1'")
                }
                // The labeled run block returns the JSON to the outer val, so the method has a
                // single exit point.
                return@result result1
            }
            return result!!
        }
    }

    override fun release() {
    }

    /**
     * 分享弹窗
     */
    private val showShareDialogMethod = ShowShareDialogMethod()

    /**
     * 设置导航栏
     */
    private val setNavigationBarMethod : IJsApiModule.IJsApiMethod = object : IJsApiModule.IJsApiMethod {
        override fun methodName(): String {
            return "setNavigationBar"
        }

        override fun invoke(
            param: String,
            callback: IJSCallback?,
            webApi: IJsSupportWebApi
        ): String {
            Logger.v(getTAG(), "invoke setNavigationBar")
            val result = ResultData()
            val webContext = webApi.getActivity()
            // The runnable takes the callback, so the callback fires only when setNavigationBar
            // runs on the UI thread, after this method has returned. With no activity the code is
            // -1 and the callback is never called.
            if (webContext != null) {
                val runnable = SetNavigationBarRunnable(webApi, param, callback)
                webContext.runOnUiThread(runnable)
            } else {
                Logger.e(getTAG(), "invalid context.")
                result.code = -1
            }
            return JsonUtil.toJson(result)!!
        }
    }

    private val  hideNavigationBarMethod :IJsApiModule.IJsApiMethod  = object : IJsApiModule.IJsApiMethod{
        override fun methodName(): String {
            return "hideNavigationBar"
        }

        override fun invoke(
            param: String,
            callback: IJSCallback?,
            webApi: IJsSupportWebApi
        ): String {
            Logger.v(getTAG(), "invoke hideNavigationBar")
            val result = ResultData()
            val webContext = webApi.getActivity()

            if (webContext != null) {
                val runnable = HideNavigationBarRunnable(webApi)
                webContext.runOnUiThread(runnable)
            } else {
                Logger.e(getTAG(), "invalid context.")
                result.code = -1
            }
            // The callback gets the posting status at once. Because runOnUiThread queues the
            // runnable when called off the UI thread, this can happen before the bar is actually
            // hidden.
            val json = JsonUtil.toJson(result)
            if (callback != null) {
                callback?.invokeCallback("'$json'")
            }
            return json!!
        }

    }

    /**
     * 导航栏返回
     */
    private val doNavigationBackMethod :IJsApiModule.IJsApiMethod  = object : IJsApiModule.IJsApiMethod{
        // Works like hideNavigationBarMethod: it posts the back action to the UI thread, then
        // reports the posting status to the callback, with -1 when there is no activity.
        override fun invoke(
            param: String,
            callback: IJSCallback?,
            webApi: IJsSupportWebApi
        ): String {
            Logger.v(getTAG(), "invoke doNavigationBack")
            val result = ResultData()
            val webContext = webApi.getActivity()

            if (webContext != null) {
                val runnable = NavigationBackRunnable(webApi)
                webContext.runOnUiThread(runnable)
            } else {
                Logger.e(getTAG(), "invalid context.")
                result.code = -1
            }
            val json = JsonUtil.toJson(result)
            if (callback != null) {
                callback?.invokeCallback("'$json'")
            }
            return json!!
        }

        override fun methodName(): String {
            return "doNavigationBack"
        }

    }

    private val commaPattern = Pattern.compile(".+?,")

    /**
     * 设置下拉刷新状态
     */
    private val setPullRefreshEnableMethod : IJsApiModule.IJsApiMethod = object : IJsApiModule.IJsApiMethod{
        override fun methodName(): String {
            return "setPullRefreshEnable"
        }

        override fun invoke(
            param: String,
            callback: IJSCallback?,
            webApi: IJsSupportWebApi
        ): String {
            val result = ResultData()
            try {
                val json = JSONObject(param)
                // optBoolean returns false for a missing key, so an empty object {} turns pull
                // refresh off.
                val isRefresh = json.optBoolean("isRefresh")
                webApi.enablePullRefresh(isRefresh)
            } catch (e: Exception) {
                Logger.i(TAG, "setPullRefreshEnable error = %s", e.toString())
            }
            val json = JsonUtil.toJson(result)
            if (callback != null) {
                callback?.invokeCallback("'$json'")
            }
            return json!!
        }
    }

    private val showSelectPicturePageMethod : IJsApiModule.IJsApiMethod = object : IJsApiModule.IJsApiMethod{
        override fun methodName(): String {
            return "showSelectPicturePage"
        }

        override fun invoke(
            param: String,
            callback: IJSCallback?,
            webApi: IJsSupportWebApi
        ): String {
            val resultData = ResultData()
            val json = JsonUtil.toJson(resultData)
            // The callback is not invoked here but handed to webApi.registerCallBack. Param is
            // ignored, and without a callback the call only returns the default JSON.
            if (null != callback) {
                Logger.i(TAG, "invoke callBack:$callback")
                webApi.registerCallBack(callback)
            }
            return json!!
        }
    }

   private val startSharePageMethod : IJsApiModule.IJsApiMethod = StartSharePageMethod()

   private val saveFileToLocalMethod : IJsApiModule.IJsApiMethod = object : IJsApiModule.IJsApiMethod{
        override fun methodName(): String {
            return "saveFileToLocal"
        }

        override fun invoke(
            param: String,
            callback: IJSCallback?,
            webApi: IJsSupportWebApi
        ): String {
            val resultData = ResultData()
            // Parsing happens outside any try, so a malformed param throws out of invoke instead
            // of producing a reply.
            val json = JSONObject(param)
            val imageBase64String: String = json.optString("image")
            // The save starts only when a callback exists, and that callback is registered before
            // saveFileToLocal is called. Without a callback the image is not saved and only the
            // default JSON is returned.
            if (null != callback) {
                Logger.i(TAG, "invoke callBack:$callback")
                webApi.registerCallBack(callback)
                webApi.saveFileToLocal(imageBase64String)
            }
            return JsonUtil.toJson(resultData)!!
        }
    }
}
