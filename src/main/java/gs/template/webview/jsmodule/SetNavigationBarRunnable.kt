/*
 * Runnable that passes a navigation bar setting string and its optional callback to the web API.
 */
package gs.template.webview.jsmodule

import mt.service.web.IJsApiModule
import mt.service.web.IJsSupportWebApi

internal class SetNavigationBarRunnable(
    private val api: IJsSupportWebApi,
    private val param: String,
    private val callback: IJsApiModule.IJSCallback?
) : Runnable {
    override fun run() {
        // A null callback is replaced by a no-op one, so setNavigationBar never receives null.
        api.setNavigationBar(param, callback ?: object : IJsApiModule.IJSCallback {
            override fun invokeCallback(result: String) {}
        })
    }
}
