/*
 * Tests the billing database's DAOs against an in-memory Room database. Writes go through onDb on
 * a background thread. LiveData queries are read back through await, which pumps the Robolectric
 * main looper until an accepted value arrives. The three tests cover replacing a paid flag on the
 * same id, merging a SKU's app flags with the billing library's SkuDetails, and inserting and
 * deleting Purchase rows.
 */
package mt.database

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Room
import android.os.Looper
import com.android.billingclient.api.SkuDetails
import mt.database.entity.GpPurchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocalBillingDbTest {
    // the app's database schema and DAOs, in memory so no other test's rows are seen
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), LocalBillingDb::class.java).build()
    /**
     * A single worker, and onDb blocks on get, so each write has finished before the test's next
     * statement reads.
     */
    private val dbThread = Executors.newSingleThreadExecutor()

    /** Room refuses queries on the main thread, as the app runs them on its db thread. */
    private fun <T> onDb(block: () -> T): T = dbThread.submit(block).get(10, TimeUnit.SECONDS)

    /**
     * LiveData delivers on the main looper, which runs only when the test idles it. So this polls
     * the latch every 10 ms and idles the looper between checks, for up to 10 s, until a non-null
     * value passes ok.
     */
    private fun <T> await(liveData: LiveData<T>, ok: (T) -> Boolean): T {
        val latch = CountDownLatch(1)
        var value: T? = null
        liveData.observeForever { if (it != null && ok(it)) { value = it; latch.countDown() } }
        val end = System.currentTimeMillis() + 10_000
        while (!latch.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A count still at 1 means the deadline passed with no accepted value; failing here gives
        // a readable message instead of a null error on value!!.
        assertEquals("no value in time", 0, latch.count)
        return value!!
    }

    @Test
    fun storesAndReadsPaidState() {
        onDb { db.gpPurchaseDao().insertOrUpdate(GpPurchase("sub_year", "subs", true)) }
        assertTrue(onDb { db.gpPurchaseDao().getById("sub_year") }!!.payed)
        // Same id as above: the test expects the row replaced, so the list below holds one row,
        // with payed false.
        onDb { db.gpPurchaseDao().insertOrUpdate(GpPurchase("sub_year", "subs", false)) }
        val all = await(db.gpPurchaseDao().getPurchases()) { it.isNotEmpty() }
        assertEquals(1, all.size)
        assertFalse(all[0].payed)
        onDb { db.gpPurchaseDao().delete(all[0]) }
        assertNull(onDb { db.gpPurchaseDao().getById("sub_year") })
    }

    @Test
    fun storeDetailsKeepTheAppFlagsOfASku() {
        val dao = db.skuDetailsDao()
        onDb { dao.insertOrUpdate("sub_month", false, "-20%", "subs", true, "googlepay") }
        onDb { dao.insertOrUpdate("sub_month", false, false) }
        onDb {
            // The library's SkuDetails is written after the two flag writes. The test expects
            // price and currency from its JSON while the discount and both flags from the earlier
            // calls survive.
            dao.insertOrUpdate(listOf(SkuDetails("{\"productId\":\"sub_month\",\"type\":\"subs\",\"price\":\"\$4.99\"," +
                    "\"price_currency_code\":\"USD\",\"title\":\"Monthly\"}")))
        }
        // single() also fails unless exactly one row comes back for the query.
        val row = await(dao.getGooglePaySkuDetails()) { it.isNotEmpty() }.single()
        assertEquals("\$4.99", row.price)
        assertEquals("USD", row.currency)
        assertEquals("-20%", row.discount)
        assertTrue(row.isDefault)
        assertFalse(row.canPurchase)
        onDb { dao.deleteGooglePayProduct() }
        assertNull(onDb { dao.getById("sub_month") })
    }

    @Test
    fun keepsVerifiedPurchasesUntilDeleted() {
        val purchase = com.android.billingclient.api.Purchase(
            "{\"productId\":\"sub_year\",\"purchaseToken\":\"token-1\",\"orderId\":\"GPA.1\",\"purchaseState\":0}", "sig")
        onDb { db.purchaseDao().insert(purchase) }
        assertEquals(1, await(db.purchaseDao().getPurchases()) { it.isNotEmpty() }.size)
        onDb { db.purchaseDao().delete(purchase) }
        // A new query LiveData whose predicate accepts only an empty list, so an emission still
        // holding the row keeps waiting instead of passing.
        assertEquals(0, await(db.purchaseDao().getPurchases()) { it.isEmpty() }.size)
    }
}
