/*
 * Runnable that hides the navigation bar through the web API.
 */
package gs.template.webview.jsmodule

import mt.service.web.IJsSupportWebApi

internal class HideNavigationBarRunnable(private val api: IJsSupportWebApi) : Runnable {
    override fun run() {
        api.hideNavigationBar()
    }
}
