package gs.video

import com.android.billingclient.api.StandInStore
import gs.video.playbilling.repo.BillingRepository
import mt.database.LocalBillingDb
import mt.service.billing.IBillingProxyService
import mt.service.billing.IPlayBillingService
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import tv.athena.core.axis.AxisCenter

/**
 * Billing of each test as of a new process (registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin): before the test's Application is
 * created, the billing objects an earlier test's start made (Axis services, repository, database: statics of the JVM)
 * and the store's purchases are dropped, so the app's own start wires new ones with this test's application. The old
 * ones had store answers and database values posted to that test's main looper, which ends with it; a LiveData whose
 * posted value was dropped never posts again.
 */
class BillingNewProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val services = AxisCenter::class.java.getDeclaredField("mCenter").apply { isAccessible = true }.get(null) as MutableMap<*, *>
        services.remove(IBillingProxyService::class.java)
        services.remove(IPlayBillingService::class.java)
        for ((type, field) in listOf(BillingRepository::class.java to "instance", LocalBillingDb::class.java to "INSTANCE")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        StandInStore.clearPurchases()
    }
}
