package gs.video.proxy.billing2

import android.support.v4.app.FragmentActivity
import com.android.billingclient.api.StandInStore
import gs.template.util.taskexecutor.YYTaskExecutor
import gs.video.BillingTestKit
import mt.database.LocalBillingDb
import mt.service.billing.IBillingProxyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BillingProxyPurchaseTest {

    /**
     * The purchase table is read on the db executor. The FutureTask carries the row back, get
     * waits at most 10 seconds, and the result is null when no row exists for the SKU.
     */
    private fun paidRow(sku: String) = FutureTask(Callable {
        LocalBillingDb.getInstance(RuntimeEnvironment.getApplication()).gpPurchaseDao().getById(sku)
    }).also { YYTaskExecutor.dbThreadExecute(it) }.get(10, TimeUnit.SECONDS)

    @Test
    fun onlyAPurchaseSignedWithTheConfiguredKeyMakesTheUserPaid() {
        val proxy = BillingTestKit.startBilling(RuntimeEnvironment.getApplication())
        assertTrue(proxy.isBillingSupport())
        assertTrue(proxy.isReady())
        assertFalse(proxy.isPurchased())

        val forged = BillingTestKit.purchaseJson("sub_year", "forged")
        // Signed with otherKeys, so the configured key rejects it. settle is used instead of
        // awaitValue because no change is expected, and no row may be written.
        StandInStore.handPurchase(forged, BillingTestKit.sign(forged, BillingTestKit.otherKeys))
        BillingTestKit.settle()
        assertFalse(proxy.isPurchased())
        assertNull(paidRow("sub_year"))

        val real = BillingTestKit.purchaseJson("sub_year", "real")
        StandInStore.handPurchase(real, BillingTestKit.sign(real))
        // The paid state arrives through LiveData posts after work on the db thread, so the test
        // waits on the value instead of reading it at once.
        BillingTestKit.awaitValue(proxy.getIsPurchasedLiveData()) { it == true }
        assertTrue(proxy.isPurchased())
        assertTrue(paidRow("sub_year")!!.payed)
        // Read again through Axis, as other modules would see it.
        assertTrue(Axis.getService(IBillingProxyService::class.java)!!.isPurchased())

        // the store no longer has it (refund, expiry): the next full query makes the user unpaid
        StandInStore.clearPurchases()
        proxy.queryPurchasesAsync()
        BillingTestKit.awaitValue(proxy.getIsPurchasedLiveData()) { it == false }
        assertEquals(false, paidRow("sub_year")!!.payed)
    }

    @Test
    fun aPendingPurchaseIsNotPaidAndIsOfferedForCompletion() {
        val proxy = BillingTestKit.startBilling(RuntimeEnvironment.getApplication())
        // purchaseState 2 marks the order as pending. The proxy is expected to report its SKU on
        // pendingOrderLiveData and store a row with payed false.
        val pending = BillingTestKit.purchaseJson("sub_month", "pending", state = 2)
        StandInStore.handPurchase(pending, BillingTestKit.sign(pending))
        BillingTestKit.awaitValue(proxy.pendingOrderLiveData()) { it == "sub_month" }
        assertFalse(proxy.isPurchased())
        assertFalse(paidRow("sub_month")!!.payed)

        // the pending dialog (opened by the main screen) closes once the order is paid
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        proxy.showPendingDialog(activity, "sub_month")
        BillingTestKit.settle()
        // The pending dialog is found under the tag "ConfirmDialog".
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ConfirmDialog"))
        val paid = BillingTestKit.purchaseJson("sub_month", "pending-paid")
        StandInStore.handPurchase(paid, BillingTestKit.sign(paid))
        BillingTestKit.awaitValue(proxy.getIsPurchasedLiveData()) { it == true }
        BillingTestKit.settle()
        // After the paid purchase arrives, settling lets the dialog's dismissal run, so the tag is
        // gone.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConfirmDialog"))
    }
}
