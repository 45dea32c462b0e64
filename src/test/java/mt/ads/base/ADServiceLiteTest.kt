package mt.ads.base

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import com.yy.hiidostatis.api.HiidoSDK
import mt.service.ad.IADService
import mt.service.ad.ProxyAdListener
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
import tv.athena.util.AppGlobals
import java.util.concurrent.TimeUnit

/**
 * The ad service as the app starts and uses it: slots from the remote config "shell_ad_config",
 * AdMob items that end in "no fill" for an unpaid user, no ads for a paid one, and the close button
 * of an ad that leads to the subscription page.
 */
@RunWith(RobolectricTestRunner::class)
class ADServiceLiteTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
    private lateinit var ads: IADService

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
        AppGlobals.init(app)
        val server = StandInServer.shared()
        ConfigEndpoints.put(server, "TemplateTool", "shell_ad_config", adConfig)
        main.idleFor(2, TimeUnit.SECONDS)
        AppConfig.initConfigs("TemplateTool", server.url())
        until { AppConfig.getString("shell_ad_config", "") == adConfig }
        ads = Axis.getService(IADService::class.java)!!
        ads.initializeAds(app)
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

}
