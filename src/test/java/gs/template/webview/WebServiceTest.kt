/*
 * Tests the web page service reached through Axis. gotoWebView starts a WebViewActivity, built
 * here from the started intent, which shows the given title and loads the URL. Modules are then
 * called two ways: directly through invokeModule, and through the JavaScript bridge object
 * registered on the WebView. Each call returns JSON whose "code" is 0 when handled and -1 for an
 * unknown module or a page of another site. UI changes are posted, so the main looper is idled
 * before the title is checked. A second test checks that a resolved host is kept in DnsCache.
 */
package gs.template.webview

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import mt.service.web.IWebService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class WebServiceTest {

    @Test
    fun opensThePageWithItsTitleAndRunsTheUiModule() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Axis.getService(IWebService::class.java)!!.gotoWebView(host, "file:///android_asset/terms.htm", "Terms")
        val started = shadowOf(host).nextStartedActivity
        val web = Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
        val title = web.findViewById<TextView>(R.id.text_title)!!
        assertEquals("Terms", title.text.toString())
        assertEquals("file:///android_asset/terms.htm", shadowOf(web.findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl)

        // invokeModule returns its JSON at once, but the title change lands only after the main
        // looper runs.
        assertEquals(0, JSONObject(web.invokeModule("ui", "setNavigationBar", "{\"title\":\"Help\"}", "onBar")).getInt("code"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Help", title.text.toString())
        // a page that asks for no callback
        web.invokeModule("ui", "setNavigationBar", "{\"title\":\"Help 2\"}", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Help 2", title.text.toString())
        // "map" is not a registered module, so the call answers code -1 instead of throwing.
        assertEquals(-1, JSONObject(web.invokeModule("map", "zoom", "{}", null)).getInt("code"))

        // the page's script reaches the modules through the bridge, a page of another site does not
        val webView = web.findViewById<WebView>(R.id.web_view)!!
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewActivity.BRIDGE_NAME)
        // Reflection reaches the bridge's invoke method, which takes module, method, JSON
        // arguments and callback name in the same order as invokeModule, as the page's script
        // would call it.
        val invoke = bridge.javaClass.getMethod("invoke", String::class.java, String::class.java, String::class.java, String::class.java).apply { isAccessible = true }
        assertEquals(0, JSONObject(invoke.invoke(bridge, "ui", "setNavigationBar", "{\"title\":\"Help 3\"}", null) as String).getInt("code"))
        // Reporting a page start on another site makes the bridge refuse later calls. So "Other"
        // never reaches the title, and "Help 3" stays.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://elsewhere.example/page", null)
        assertEquals(-1, JSONObject(invoke.invoke(bridge, "ui", "setNavigationBar", "{\"title\":\"Other\"}", null) as String).getInt("code"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Help 3", title.text.toString())

        // doNavigationBack is expected to finish the web activity once the posted work runs.
        web.invokeModule("ui", "doNavigationBack", "{}", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.isFinishing)
    }

    @Test
    fun dnsAnswersAreCached() {
        val ip = DnsDataFetcher.convertHostToIp("localhost")
        // localhost may resolve to the IPv4 or the IPv6 loopback, so both forms are accepted.
        assertTrue(ip == "127.0.0.1" || ip == "0:0:0:0:0:0:0:1")
        // The converter's answer must be the same value that DnsCache then holds for that host.
        assertEquals(ip, DnsCache.getInstance().getIp("localhost"))
    }
}
