package gs.template.list.edit

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.common.network.OkHttpClientInit
import gs.template.common.network.http.HttpMasterV2
import gs.template.edit.R
import gs.template.edit.videoeditor.VideoEditFragment
import gs.template.edit.videoeditor.cropper.VEImageCropperActivity
import gs.template.share.MaterialPreviewNewFragment
import gs.template.share.util.WatermarkMaskManager
import gs.template.util.xml.CommonUtils
import gs.template.util.share.ShareIntent
import gs.video.BillingTestKit
import com.android.billingclient.api.StandInStore
import mt.service.billing.IBillingProxyService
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
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * E1: the template editor opened by id (route /templatelist/domake) fetches the template from the server, downloads and unpacks
 * its package on "make", opens the editor, takes the user's photo for its picture input (picked and
 * cropped), makes the result (with the watermark for a user without a purchase) and hands it to the
 * share screen. A subscriber's video is made without the watermark.
 */
@RunWith(RobolectricTestRunner::class)
class MaterialEditActivityTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        EditTestEnv.setUp()
        app = RuntimeEnvironment.getApplication()
        OkHttpClientInit.init(app)
        // the hosts the app's network start gives the template server
        HttpMasterV2.init("https://assets.example", "https://staging-assets.example", "https://preview-assets.example")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // billing as the app starts it; the store forgets purchases of earlier tests: an unpaid user
        billing = BillingTestKit.startBilling(app)
        BillingTestKit.awaitValue(billing.getIsPurchasedLiveData()) { it == false }
    }

    private lateinit var billing: IBillingProxyService

    @Test
    fun templateByIdIsMadeWithWatermarkAndReachesTheShareScreen() {
        val watermarked = makeTemplate1001()
        // no purchase: the official watermark was put on the video
        assertTrue(watermarked)
    }

    @Test
    fun aSubscriberGetsTheVideoWithoutWatermark() {
        val paid = BillingTestKit.purchaseJson("sub_year", "edit-paid")
        StandInStore.handPurchase(paid, BillingTestKit.sign(paid))
        BillingTestKit.awaitValue(billing.getIsPurchasedLiveData()) { it == true }
        assertFalse(makeTemplate1001())
    }

    /** Opens template 1001 by route, makes it with a picked photo and returns whether the watermark went on. */
    private fun makeTemplate1001(): Boolean {
        // opened as a deep link does: the route with the template id
        ARouter.getInstance().build("/templatelist/domake").withString("bi_id", "1001").navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MaterialEditActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MaterialEditActivity::class.java, intent).setup().get()
        // Robolectric also keeps the route's start on the activity's list of started activities
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit
        // the official watermark's effect is unpacked afresh for each export that carries it
        watermarkDir().deleteRecursively()
        EditTestEnv.waitFor("the template") { activity.materialItem != null }
        assertEquals("Heart Frames", activity.findViewById<TextView>(R.id.action_bar_title_tv)!!.text.toString())

        val page = activity.supportFragmentManager.findFragmentByTag("tag_material_container") as MaterialLocalVideoEditFragment
        assertEquals(-1, page.submitState)
        // the template's preview video plays (from the server, through the player stand-in)
        EditTestEnv.waitFor("the preview") {
            page.childFragmentManager.fragments.any { it is MaterialPreviewNewFragment && it.isPlaying }
        }
        // taps within a second of the last one are dropped (a static clock of the app; tests restart the device clock)
        CommonUtils.isFastClick(0)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        page.submitLayout.submitView.performClick()
        EditTestEnv.waitFor("the editor") { page.childFragmentManager.fragments.any { it is VideoEditFragment } }
        assertEquals(0, page.submitState)
        assertTrue(File(activity.materialItem.resourcePath()).isFile)

        // the picture input: pick a photo, then crop it (taps within a second of each other are dropped)
        val editor = page.childFragmentManager.fragments.first { it is VideoEditFragment }
        val row = editor.view!!.findViewById<ViewGroup>(R.id.ve_edit_input_container)!!.getChildAt(0)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        row.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val photo = File(app.cacheDir, "photo.png").apply {
            FileOutputStream(this).use { Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(activity).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(VEImageCropperActivity::class.java, crop.intent).setup().get()
        cropper.findViewById<View>(R.id.ve_cropper_done)!!.performClick()
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        EditTestEnv.idle()

        // the make button now sits in the action bar
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        activity.appActionbar.findViewById<View>(R.id.make)!!.performClick()
        EditTestEnv.waitFor("the share screen") { shadowOf(activity).peekNextStartedActivityForResult() != null }

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        val share = started.intent.getParcelableExtra<ShareIntent>("share_intent")!!
        val made = File(share.url)
        assertTrue(made.isFile && made.length() > 0)
        assertEquals("1001", share.biID)
        assertFalse(activity.isFinishing)
        val watermark = watermarkDir()
        return watermark.isDirectory && watermark.list()!!.isNotEmpty()
    }

    private fun watermarkDir(): File {
        val field = WatermarkMaskManager::class.java.getDeclaredField("effectDir")
        field.isAccessible = true
        return File(field.get(WatermarkMaskManager.getInstance()) as String)
    }
}
