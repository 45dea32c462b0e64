package gs.video

import android.app.Application
import android.arch.lifecycle.LiveData
import android.databinding.DataBinderMapper
import android.databinding.DataBindingUtil
import android.os.Looper
import android.util.Base64
import gs.template.util.taskexecutor.YYTaskExecutor
import mt.service.billing.IBillingConfigService
import mt.service.billing.IBillingProxyService
import mt.service.billing.bean.biugoliteBillingConfig
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The test's own signing key pair (the store's key stands nowhere here), and the app's billing
 * as its start leaves it, with the test's public key in the billing config.
 */
object BillingTestKit {
    val storeKeys: KeyPair by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair() }
    val otherKeys: KeyPair by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair() }

    fun publicKey(keys: KeyPair = storeKeys): String = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)

    fun sign(data: String, keys: KeyPair = storeKeys): String {
        val signer = Signature.getInstance("SHA1withRSA")
        signer.initSign(keys.private)
        signer.update(data.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP)
    }

    fun purchaseJson(sku: String, token: String, state: Int = 0) =
        "{\"orderId\":\"GPA.$token\",\"productId\":\"$sku\",\"purchaseToken\":\"$token\",\"purchaseState\":$state,\"acknowledged\":false}"

    /**
     * Billing as the app's start left it (Application.onCreate set the config and initialised the proxy; new objects
     * each test, see BillingNewProcessPlugin), with the test's own public key in the config: waits until the store
     * is ready and the owned purchases (none, unless the test hands one) are processed.
     */
    fun startBilling(app: Application): IBillingProxyService {
        addBindingMapper()
        Axis.getService(IBillingConfigService::class.java)!!
            .setBillingConfig(biugoliteBillingConfig.apply { playBillingBase64EncodePublicKey = publicKey() })
        val proxy = Axis.getService(IBillingProxyService::class.java)!!
        // MainActivity keeps the ready state observed while the app is open
        awaitValue(proxy.getIsReadyLiveData(), keep = true) { it == true }
        proxy.queryPurchasesAsync()
        settle()
        return proxy
    }

    /** The billing pages' binding mapper, in case the app's mapper (which names it) is not in the build. */
    private fun addBindingMapper() {
        val field = DataBindingUtil::class.java.getDeclaredField("sMapper")
        field.isAccessible = true
        (field.get(null) as DataBinderMapper).addMapper(gs.video.proxy.DataBinderMapperImpl())
    }

    /** Runs the main looper and the db thread until both have nothing left. */
    fun settle() {
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            val latch = CountDownLatch(1)
            YYTaskExecutor.dbThreadExecute { latch.countDown() }
            assertTrue(latch.await(10, TimeUnit.SECONDS))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits (main looper driven) until the LiveData holds a value that passes the check. */
    fun <T> awaitValue(liveData: LiveData<T>, keep: Boolean = false, check: (T?) -> Boolean) {
        val latch = CountDownLatch(1)
        val observer = android.arch.lifecycle.Observer<T> { if (check(it)) latch.countDown() }
        liveData.observeForever(observer)
        val end = System.currentTimeMillis() + 10_000
        while (!latch.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        if (!keep) liveData.removeObserver(observer)
        assertTrue("no expected value in time", latch.count == 0L)
    }
}
