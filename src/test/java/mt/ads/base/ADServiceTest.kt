package mt.ads.base

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.android.billingclient.api.StandInStore
import com.yy.hiidostatis.api.HiidoSDK
import gs.video.BillingTestKit
import gs.video.proxy.ui.SubcriptionActivity
import mt.service.ad.IADService
import mt.service.ad.ProxyAdListener
import mt.service.billing.BillingIntent
import mt.service.billing.IBillingProxyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper
import standin.ConfigEndpoints
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import java.util.concurrent.TimeUnit

/**
 * The ad service as the app starts and uses it: slots from the remote config "shell_ad_config",
 * AdMob items that end in "no fill" for an unpaid user, no ads for a paid one, and the close button
 * of an ad that leads to the subscription page.
 */
@RunWith(RobolectricTestRunner::class)
class ADServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
    private lateinit var ads: IADService
    private lateinit var billing: IBillingProxyService

    private val adConfig = """[
        {"id":1,"show":true,"adItems":[{"adUnitId":"ca-app-pub-1/inter","adType":1,"style":0}]},
        {"id":2,"show":true,"adItems":[{"adUnitId":"ca-app-pub-1/banner","adType":0,"style":0},
                                       {"adUnitId":"ca-app-pub-1/native","adType":2,"style":0}]},
        {"id":6,"show":false,"adItems":[{"adUnitId":"ca-app-pub-1/off","adType":0,"style":0}]},
        {"id":8,"show":true,"adItems":[{"adUnitId":"ca-app-pub-1/reward","adType":3,"style":0}]}]"""

    /** Records the failures a slot's listener hears. */
    private class Failures : ProxyAdListener(null) {
        val codes = ArrayList<Int>()
        override fun onAdLoadFailed(errorCode: Int, error: Error?) {
            codes.add(errorCode)
        }
    }

    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            main.poll(50)
            main.idle()
        }
        assertTrue(done())
    }

    @Before
    fun startAsTheApplication() {
        val server = StandInServer.shared()
        ConfigEndpoints.put(server, "TemplateTool", "shell_ad_config", adConfig)
        main.idleFor(2, TimeUnit.SECONDS)
        AppConfig.initConfigs("TemplateTool", server.url())
        until { AppConfig.getString("shell_ad_config", "") == adConfig }
        // the app's start initialised the ads (and billing, which the kit takes with the test's key)
        ads = Axis.getService(IADService::class.java)!!
        billing = BillingTestKit.startBilling(app)
    }

    @Test
    fun unpaidUsersSlotsRequestAdsThatEndInNoFill() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bottomBar = FrameLayout(activity)
        val banner = Failures()
        val reward = Failures()
        val reportsBefore = HiidoSDK.instance().recordedEvents().size

        // main screen: interstitial loaded ahead, banner slot shown in the bottom bar
        val interstitial = ads.createAdSet(1, activity, null)!!
        val interstitialFailures = Failures()
        interstitial.setAdListener(interstitialFailures)
        interstitial.loadAd()
        assertTrue(ads.showADIfCould(2, activity, bottomBar, banner))
        // intro dialog: the rewarded slot
        assertTrue(ads.showADIfCould(8, activity, null, reward))
        main.idle()

        assertEquals(listOf(3), interstitialFailures.codes)
        // the banner slot tried its banner, then its native item, and only then failed
        assertEquals(listOf(3), banner.codes)
        assertEquals(listOf(3), reward.codes)
        assertEquals(0, bottomBar.childCount)
        val reports = HiidoSDK.instance().recordedEvents().drop(reportsBefore).filter { it.contains("40000/0002") }
        assertEquals(listOf("banner", "inter", "native", "reward"),
            reports.map { Regex("key6=ca-app-pub-1/(\\w+)").find(it)!!.groupValues[1] }.sorted())
        assertTrue(reports.all { it.contains("key2=0") && it.contains("key3=3") && it.contains("key5=1") })

        // a slot switched off and a slot the config lacks show nothing
        assertFalse(ads.canShowAD(6))
        assertFalse(ads.showADIfCould(6, activity, bottomBar))
        assertNull(ads.createAdSet(99, activity))
    }

    @Test
    fun aPaidUserGetsNoAds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(ads.canShowAD(2))
        val paid = BillingTestKit.purchaseJson("sub_year", "ads-paid")
        StandInStore.handPurchase(paid, BillingTestKit.sign(paid))
        BillingTestKit.awaitValue(billing.getIsPurchasedLiveData()) { it == true }

        assertFalse(ads.canShowAD(2))
        assertFalse(ads.showADIfCould(2, activity, FrameLayout(activity)))
        assertNull(ads.createAdSet(1, activity))
    }

    @Test
    fun theCloseButtonOfAnAdOpensTheSubscriptionPage() {
        initRouter()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the category screen's banner slot (id 6)
        val close = ADViewFactory.createCloseView(activity, "6")!!
        close.performClick()

        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(SubcriptionActivity::class.java.name, started.component!!.className)
        val billingIntent = started.getParcelableExtra<BillingIntent>("parcelableExtend")!!
        assertEquals("2", billingIntent.from)
        assertEquals("3", billingIntent.adFrom)
    }

    /** ARouter reads its route table names from its cache when the app version is unchanged. */
    private fun initRouter() {
        val tables = listOf("Root\$\$app", "Providers\$\$app", "Interceptors\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")
            .map { "com.alibaba.android.arouter.routes.ARouter\$\$$it" }
            .filter { runCatching { Class.forName(it) }.isSuccess }
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        app.getSharedPreferences("SP_AROUTER_CACHE", 0).edit().putStringSet("ROUTER_MAP", tables.toSet())
            .putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode).commit()
        ARouter.init(app)
    }
}
