package mt.service.web

import android.app.Activity

/**
 * What the web screen offers to the JS modules.
 */
interface IJsSupportWebApi {

    fun getActivity(): Activity?

    fun hideNavigationBar()

    fun doNavigationBack()

    fun setNavigationBar(param: String, callback: IJsApiModule.IJSCallback)

    fun enablePullRefresh(enable: Boolean)

    /**
     * Keeps callback for a result that arrives later (a picked picture, a saved file).
     */
    fun registerCallBack(callback: IJsApiModule.IJSCallback)

    /**
     * Saves a base64 image to the gallery; the registered callback gets the result.
     */
    fun saveFileToLocal(base64: String)
}
