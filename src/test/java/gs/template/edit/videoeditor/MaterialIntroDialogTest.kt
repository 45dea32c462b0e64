package gs.template.edit.videoeditor

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.StandInStore
import com.yy.hiidostatis.api.HiidoSDK
import gs.template.common.network.OkHttpClientInit
import gs.template.common.network.http.HttpMasterV2
import gs.template.edit.R
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.edit.EditTestEnv
import gs.template.list.edit.MaterialEditActivity
import gs.video.BillingTestKit
import gs.video.proxy.ui.SubcriptionActivity
import mt.service.ad.IADService
import mt.service.billing.IBillingProxyService
import mt.service.template.IMaterialService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ConfigEndpoints
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import java.util.concurrent.TimeUnit

/**
 * E6 + E8: the intro dialog of a template, opened by id through the app's IMaterialService
 * (MaterialService fetches the template from the server): a pro template offers the subscription,
 * and a purchase opens the editor; a template unlocked by a rewarded ad plays the ad (the ad stand-in
 * answers "no fill") and then opens the template; a free one with a guide offers "try now".
 */
@RunWith(RobolectricTestRunner::class)
class MaterialIntroDialogTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var billing: IBillingProxyService
    private val adConfig = """[{"id":8,"show":true,"adItems":[{"adUnitId":"ca-app-pub-1/reward","adType":3,"style":0}]}]"""

    @Before
    fun setUp() {
        EditTestEnv.setUp()
        OkHttpClientInit.init(app)
        HttpMasterV2.init("https://assets.example", "https://staging-assets.example", "https://preview-assets.example")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // the rewarded slot of the dialog, from the remote config as the app gets it
        val server = StandInServer.shared()
        ConfigEndpoints.put(server, "TemplateTool", "shell_ad_config", adConfig)
        // the config client refreshes at most once a second (device clock)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        AppConfig.initConfigs("TemplateTool", server.url())
        EditTestEnv.waitFor("the ad config") { AppConfig.getString("shell_ad_config", "") == adConfig }
        Axis.getService(IADService::class.java)!!.initializeAds(app)
        billing = BillingTestKit.startBilling(app)
        // an unpaid user (the store forgot purchases of earlier tests)
        BillingTestKit.awaitValue(billing.getIsPurchasedLiveData()) { it == false }
    }

    private fun dialogOf(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("intro dialog") as? MaterialIntroDialog

    private fun View.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun proTemplateByIdOffersTheSubscriptionAndAPurchaseOpensTheEditor() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        Axis.getService(IMaterialService::class.java)!!.showIntro("1004", activity)
        EditTestEnv.waitFor("the intro dialog") { dialogOf(activity)?.view != null }
        val dialog = dialogOf(activity)!!
        val view = dialog.view!!
        assertEquals("Party Balloons", view.findViewById<TextView>(R.id.tv_material_name)!!.text.toString())
        // pay-only template, unpaid user: only "unlock with Pro"
        assertTrue(view.shown(R.id.bg_pro_unlock))
        assertFalse(view.shown(R.id.bg_try_free))
        assertFalse(view.shown(R.id.bg_try_now))

        view.findViewById<View>(R.id.bg_pro_unlock)!!.performClick()
        EditTestEnv.idle()
        val subscription = shadowOf(app).nextStartedActivity
        assertEquals(SubcriptionActivity::class.java.name, subscription.component!!.className)

        // the user subscribes (a signed purchase through the store stand-in): the dialog closes, the editor opens
        val paid = BillingTestKit.purchaseJson("sub_year", "intro-paid")
        StandInStore.handPurchase(paid, BillingTestKit.sign(paid))
        billing.queryPurchasesAsync()
        EditTestEnv.waitFor("the editor") { nextEditor() != null || editorStarted }
        assertTrue(dialogOf(activity) == null || !dialog.isAdded)
    }

    private var editorStarted = false

    private fun nextEditor(): Intent? {
        val next = shadowOf(app).nextStartedActivity ?: return null
        if (next.component?.className == MaterialEditActivity::class.java.name) {
            editorStarted = true
            assertEquals("1004", (next.getSerializableExtra("detail") as MaterialItem).biId)
            return next
        }
        return null
    }

    @Test
    fun rewardedAdTemplatePlaysTheAdThenOpens() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // a template unlocked by watching an ad (pay = 2)
        val item = MaterialItem().apply {
            biId = "1002"; id = "1002"; biName = "Rose Petals"; pay = 2
            biImg = StandInServer.shared().url() + "/files/img/red.png"; biPreviewImg = biImg
        }
        val dialog = MaterialIntroDialog.newInstance(item, 0, 99, "")
        var opened = 0
        dialog.listener = object : MaterialIntroDialog.OnDialogListener {
            override fun tryNow() {
                opened++
            }
        }
        dialog.show(activity.supportFragmentManager, "intro dialog")
        EditTestEnv.waitFor("the intro dialog") { dialog.view != null }
        val view = dialog.view!!
        assertTrue(view.shown(R.id.bg_try_free))
        assertTrue(view.shown(R.id.bg_pro_unlock))
        assertFalse(view.shown(R.id.bg_try_now))

        val reports = HiidoSDK.instance().recordedEvents().size
        view.findViewById<View>(R.id.bg_try_free)!!.performClick()
        EditTestEnv.waitFor("the template after the ad") { opened == 1 }
        // the rewarded slot was asked; with no fill the user still gets the template
        val adReport = HiidoSDK.instance().recordedEvents().drop(reports).first { it.contains("30000/0015") }
        assertTrue(adReport, adReport.contains("onAdLoadFailed"))
        assertFalse(dialog.isAdded)
    }

    @Test
    fun freeTemplateWithGuideOffersTryNow() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val item = MaterialItem().apply { biId = "1003"; id = "1003"; biName = "Candle Wish"; pay = 1 }
        val dialog = MaterialIntroDialog.newInstance(item, 0, 99, "")
        var opened = 0
        dialog.listener = object : MaterialIntroDialog.OnDialogListener {
            override fun tryNow() {
                opened++
            }
        }
        dialog.show(activity.supportFragmentManager, "intro dialog")
        EditTestEnv.waitFor("the intro dialog") { dialog.view != null }
        val view = dialog.view!!
        assertTrue(view.shown(R.id.bg_try_now))
        assertFalse(view.shown(R.id.bg_try_free))
        assertFalse(view.shown(R.id.bg_pro_unlock))
        view.findViewById<View>(R.id.bg_try_now)!!.performClick()
        EditTestEnv.idle()
        assertEquals(1, opened)
        assertFalse(dialog.isAdded)
    }
}
