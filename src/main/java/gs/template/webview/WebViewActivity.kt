/*
 * Hosts a web page under a title bar and lets the page's scripts call native modules. onCreate
 * builds the title fragment, registers the modules, sets up the WebView and loads EXTRA_URL. A
 * page script then calls JsBridge.invoke, which compares the current page's site with the opening
 * URL before passing the call to invokeModule. A module answers through its return value or
 * through a PageCallback that runs a page function on the main thread, and it reaches back into
 * this activity through IJsSupportWebApi for the title bar, pull refresh and image saving.
 */
package gs.template.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import gs.template.webview.jsmodule.UiModule
import gs.template.webview.title.CommonTitleFragment
import gs.template.webview.title.RightBtnInfo
import mt.service.web.IJsApiModule
import mt.service.web.IJsSupportWebApi
import mt.service.web.ResultData
import org.json.JSONObject
import tv.athena.klog.api.Logger
import tv.athena.util.JsonUtil
import java.io.File
import java.io.FileOutputStream

/**
 * The web screen: CommonTitleFragment as title bar over a WebView that loads EXTRA_URL. Page
 * scripts call the JS modules (the "ui" module) through the "AppJsApi" bridge:
 * `AppJsApi.invoke(module, method, paramJson, callbackFunctionName)`. Only a page of the site
 * the screen was opened with reaches them.
 */
class WebViewActivity : FragmentActivity(), IJsSupportWebApi {

    private lateinit var webView: WebView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var titleFragment: CommonTitleFragment
    /**
     * Keyed by moduleName(); registering a second module with the same name replaces the first.
     */
    private val modules = HashMap<String, IJsApiModule>()
    /**
     * Only the latest registerCallBack call is kept; saveFileToLocal answers through it and
     * answers nobody when none was registered.
     */
    private var registeredCallback: IJsApiModule.IJSCallback? = null
    /**
     * Written by page events on the main thread and read by JsBridge on the WebView's bridge
     * thread, hence volatile.
     */
    @Volatile
    private var pageUrl: String? = null

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        titleFragment = CommonTitleFragment.newInstance(true, false)
        titleFragment.setTitleText(intent.getStringExtra(EXTRA_TITLE))
        // Goes through onBackPressed, so the title bar's back button steps back in the page
        // history first.
        titleFragment.setBackClickListener { onBackPressed() }
        supportFragmentManager.beginTransaction()
            .replace(R.id.title_container, titleFragment)
            .commitNow()

        registerModule(UiModule())

        refreshLayout = findViewById(R.id.refresh_layout)
        // Pull refresh stays off until a page turns it on through enablePullRefresh; a pull
        // reloads, and onPageFinished stops the spinner.
        refreshLayout.isEnabled = false
        webView = findViewById(R.id.web_view)
        refreshLayout.setOnRefreshListener { webView.reload() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Each page that starts loading becomes the page JsBridge checks.
                pageUrl = url
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                refreshLayout.isRefreshing = false
            }
        }
        webView.addJavascriptInterface(JsBridge(), BRIDGE_NAME)
        val url = intent.getStringExtra(EXTRA_URL)
        Logger.i(TAG, "load %s", url)
        if (!url.isNullOrEmpty()) {
            // Set before loading, so bridge calls that arrive before onPageStarted are checked
            // against the opening URL itself.
            pageUrl = url
            webView.loadUrl(url)
        }
    }

    private fun registerModule(module: IJsApiModule) {
        modules[module.moduleName()] = module
    }

    /**
     * Runs a module method for the page. Unknown modules answer code -1.
     */
    fun invokeModule(module: String, method: String, param: String, callbackName: String?): String {
        // For an unknown module "foo" the page gets the JSON of ResultData(-1, "", "no module
        // foo") and no callback runs.
        val target = modules[module] ?: return JsonUtil.toJson(ResultData(-1, "", "no module $module"))!!
        // A null or empty callback name means the module gets no callback and answers only through
        // its return value.
        val callback = if (callbackName.isNullOrEmpty()) null else PageCallback(callbackName)
        return target.invoke(method, param, callback, this)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Every module is released before the WebView is destroyed.
        modules.values.forEach { it.release() }
        modules.clear()
        webView.destroy()
        super.onDestroy()
    }

    /**
     * Null once the activity is finishing, so modules get no screen that is closing.
     */
    override fun getActivity(): Activity? = if (isFinishing) null else this

    override fun hideNavigationBar() {
        titleFragment.hideNavigationBar()
    }

    override fun doNavigationBack() {
        titleFragment.doNavigationBack()
    }

    /**
     * param: {"title": "...", "rightBtn": {RightBtnInfo fields}}; a tap on the right button
     * answers the callback with the button's identifier.
     */
    override fun setNavigationBar(param: String, callback: IJsApiModule.IJSCallback) {
        try {
            val json = JSONObject(param)
            if (json.has("title")) {
                titleFragment.setTitleText(json.optString("title"))
            }
            val right = json.optJSONObject("rightBtn") ?: return
            val info = Gson().fromJson(right.toString(), RightBtnInfo::class.java)
            titleFragment.setRightButton(info) {
                val result = JsonUtil.toJson(ResultData(0, info.identifier.toString(), ""))
                // The JSON is wrapped in single quotes, so the page function receives it as a
                // string.
                callback.invokeCallback("'$result'")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "setNavigationBar error", e)
        }
    }

    override fun enablePullRefresh(enable: Boolean) {
        // Posted to the main thread because module calls may arrive on the bridge thread.
        runOnUiThread { refreshLayout.isEnabled = enable }
    }

    override fun registerCallBack(callback: IJsApiModule.IJSCallback) {
        registeredCallback = callback
    }

    /**
     * Writes the image (base64, with or without a "data:...;base64," head) to DCIM and has the
     * media scanner add it; the registered callback gets code 0 and the path, or -1.
     */
    override fun saveFileToLocal(base64: String) {
        val result = try {
            // substringAfter keeps the whole string when there is no "base64," head, so both forms
            // decode.
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            // inJustDecodeBounds reads only the image header, filling outMimeType without building
            // a bitmap.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            // Anything but PNG, including data that is not an image and so has a null mime type,
            // is saved as .jpg.
            val ext = if (options.outMimeType == "image/png") "png" else "jpg"
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            dir.mkdirs()
            val file = File(dir, "web_${System.currentTimeMillis()}.$ext")
            FileOutputStream(file).use { it.write(bytes) }
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            ResultData(0, file.absolutePath, "")
        } catch (e: Exception) {
            Logger.e(TAG, "saveFileToLocal error", e)
            ResultData(-1, "", e.toString())
        }
        // Both outcomes reach the registered callback as a quoted JSON string.
        registeredCallback?.invokeCallback("'${JsonUtil.toJson(result)}'")
    }

    /**
     * Calls the page's function callbackName with the result, on the main thread.
     */
    private inner class PageCallback(private val callbackName: String) : IJsApiModule.IJSCallback {
        override fun invokeCallback(result: String) {
            runOnUiThread {
                if (!isFinishing) {
                    // evaluateJavascript needs the main thread, hence runOnUiThread; with
                    // callbackName onResult the page runs onResult('{...}').
                    webView.evaluateJavascript("$callbackName($result)", null)
                }
            }
        }
    }

    private inner class JsBridge {
        @JavascriptInterface
        fun invoke(module: String, method: String, param: String, callbackName: String?): String {
            // A page whose scheme, host or port differs from the opening URL gets code -1 and no
            // module runs.
            if (origin(pageUrl) != origin(intent.getStringExtra(EXTRA_URL))) {
                return JsonUtil.toJson(ResultData(-1, "", "page not allowed"))!!
            }
            return invokeModule(module, method, param, callbackName)
        }

        private fun origin(url: String?) = Uri.parse(url ?: "").let { "${it.scheme}://${it.authority}" }
    }

    companion object {
        private const val TAG = "WebViewActivity"
        /**
         * Extra keys read in onCreate and filled by WebServiceImpl.gotoWebView.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        /**
         * The global name under which page scripts reach JsBridge.
         */
        const val BRIDGE_NAME = "AppJsApi"
    }
}
