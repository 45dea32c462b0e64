package gs.template.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import mt.service.web.IWebService
import tv.athena.annotation.ServiceRegister

/**
 * see [IWebService]: pages open in [WebViewActivity].
 */
@ServiceRegister
class WebServiceImpl : IWebService {

    private var appContext: Context? = null

    override fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Without an activity the page opens from the application context in a new task.
     */
    override fun gotoWebView(activity: Activity?, url: String, title: String?) {
        val context: Context = activity ?: appContext ?: return
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra(WebViewActivity.EXTRA_URL, url)
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title)
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
