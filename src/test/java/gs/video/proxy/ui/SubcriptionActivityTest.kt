/*
 * Opens the subscription page from an intent carrying a BillingIntent under "parcelableExtend",
 * after billing has been started with the test key. One test checks the product list and its
 * default, then checks that a buy tap with no purchase leaves the user unpaid and the page open.
 * It also checks the two-step back: first a free-trial dialog, then finish with RESULT_OK. The
 * other test follows the policy link into a WebViewActivity and checks that the loaded asset holds
 * the policy text.
 */
package gs.video.proxy.ui

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import gs.template.webview.WebViewActivity
import gs.video.BillingTestKit
import gs.video.proxy.R
import mt.service.billing.BillingIntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubcriptionActivityTest {

    private fun openPage(): SubcriptionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SubcriptionActivity::class.java)
            .putExtra("parcelableExtend", BillingIntentBuilder().setFrom("1").build())
        val controller = Robolectric.buildActivity(SubcriptionActivity::class.java, intent).setup()
        // settle lets the page's product query and database reads finish before its views are
        // inspected.
        BillingTestKit.settle()
        return controller.get()
    }

    @Test
    fun unpaidUserSeesTheProductsAndStaysUnpaidAfterABuyAttempt() {
        val proxy = BillingTestKit.startBilling(RuntimeEnvironment.getApplication())
        val page = openPage()

        val list = page.findViewById<RecyclerView>(R.id.purchase_recyclerview)!!
        val adapter = list.adapter as SubcriptionAdapter
        // Compared as sets, so the order of the list does not matter.
        assertEquals(setOf("sub_month", "sub_year"), adapter.data.map { it.sku }.toSet())
        // no default from the config: the last product is the selected one
        assertEquals(adapter.data.last().sku, adapter.data.single { it.isDefault }.sku)

        page.findViewById<View>(R.id.purchase_button)!!.performClick()
        BillingTestKit.settle()
        assertFalse(proxy.isPurchased())
        assertFalse(page.isFinishing)

        // first back: the free trial dialog; the next back leaves the page
        page.onBackPressed()
        BillingTestKit.settle()
        assertNotNull(page.supportFragmentManager.findFragmentByTag("free subscription dialog"))
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
        // The result is RESULT_OK even though nothing was bought.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun subscriptionTermsOpenAPageThatShips() {
        BillingTestKit.startBilling(RuntimeEnvironment.getApplication())
        val page = openPage()
        page.findViewById<View>(R.id.sub_policy)!!.performClick()
        // The intent that the policy link started is built into a WebViewActivity, so its
        // WebView's loaded URL can be read.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val url = shadowOf(web.findViewById<WebView>(gs.template.webview.R.id.web_view)!!).lastLoadedUrl
        assertEquals("file:///android_asset/subscribe-default.htm", url)
        val text = web.assets.open("subscribe-default.htm").bufferedReader().readText()
        // The asset must exist in the packaged assets and contain the policy string, so the link
        // never opens an empty or missing page.
        assertTrue(text.contains(web.getString(R.string.billing_sub_policy)))
    }
}
