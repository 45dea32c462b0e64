/*
 * Drives the theme screen under Robolectric with native graphics. Each test opens it the way the
 * photo picker does, then runs the main looper until the preview shows an effect before acting on
 * it. The helpers read the preview fragment's filters, lay out the theme list so its rows can be
 * tapped, and find each theme's unpacked folder in the album edit cache. The tests cover making
 * and sharing with the watermark, switching themes and cropping, retrying a failed download, a
 * transition-video theme, replacing the music and leaving, and the rewarded-ad offer for free and
 * paid users. Server routes and remote config that a test changes are put back in finally blocks,
 * because the server and the config client are shared by every test.
 */
package com.elbelix.template

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import gs.template.edit.videoeditor.BaseVideoPreviewFragment
import gs.template.edit.videoeditor.cropper.VEImageCropperActivity
import gs.template.list.music.repo.MusicStoreInfoData
import gs.video.BillingTestKit
import com.android.billingclient.api.StandInStore
import mt.service.billing.IBillingProxyService
import gs.template.util.AppCacheFileUtil
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.share.ShareIntent
import gs.template.util.widget.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.ConfigEndpoints
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import gs.template.util.BasicConfig
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.concurrent.TimeUnit

/**
 * E4: a theme template opened from its route (picker -> theme screen) is previewed with its effect on
 * the picked photo, made for a user without a purchase (with the watermark) and handed to the share screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeMaterialActivityTest {

    @Before
    fun setUp() {
        // Runs before every test, so each test starts with the shared server set up, billing
        // without a purchase and an album of one photo.
        ThemeTestEnv.setUp()
    }

    /** The theme screen as the picker opens it for the first photo of the album. */
    private fun openThemeScreen(): ThemeMaterialActivity {
        // Position 0 of the picker grid is the camera cell, so tapping position 1 picks the first
        // album photo.
        val picker = ThemeTestEnv.openPicker()
        ThemeTestEnv.tap(picker, 1)
        // The photo is prepared in the background, so the looper runs until the picker has
        // recorded the start of the theme screen.
        ThemeTestEnv.waitFor("the theme screen") { shadowOf(picker).peekNextStartedActivityForResult() != null }
        val intent = shadowOf(picker).nextStartedActivityForResult.intent
        // The screen is built from the picker's own recorded intent, so it gets exactly the extras
        // the picker passed, such as the photo path and type.
        return Robolectric.buildActivity(ThemeMaterialActivity::class.java, intent).setup().get()
    }

    /**
     * The result is empty until the screen has applied a theme's effect to the preview, which is
     * why callers wait for it to become non-empty.
     */
    private fun effects(activity: ThemeMaterialActivity): List<PlayerFilterSessionWrapper.Filter> =
        (activity.supportFragmentManager.findFragmentByTag("preview_fragment") as BaseVideoPreviewFragment).videoFilterWrapper.filters

    /** The screen's list of themes, laid out so its rows can be tapped. */
    private fun themeList(activity: ThemeMaterialActivity): RecyclerView {
        val list = activity.supportFragmentManager.findFragmentByTag("filterlist_fragment")!!.view as RecyclerView
        // The list is measured and laid out at 480 x 200 by hand so that its view holders exist
        // and findViewHolderForAdapterPosition can return a row to click.
        list.measure(0, 0); list.layout(0, 0, 480, 200)
        return list
    }

    /**
     * A theme package is unpacked into a folder named after its zip, for example theme1.zip for
     * the first theme.
     */
    private fun folder(name: String) = File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALALBUMEDIT), name)

    @Test
    fun themeFromItsRouteIsMadeWithWatermarkAndReachesTheShareScreen() {
        val activity = openThemeScreen()
        ThemeTestEnv.waitFor("the first theme's effect") { effects(activity).isNotEmpty() }
        // the effect of the first theme runs over its folder, where the prepared photo and its sky mask were put
        val theme = folder("theme1.zip")
        // Index 1 of the single filter's params is expected to hold the path of effect.ofeffect
        // inside the first theme's folder.
        assertEquals(File(theme, "effect.ofeffect").path, effects(activity).single().params[1])
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(File(theme, "photo.jpg").path, bounds)
        // Only the bounds are decoded, to check size: the 90 x 160 album photo from setUp must
        // arrive scaled to 360 x 640.
        assertEquals(360 to 640, bounds.outWidth to bounds.outHeight)
        assertTrue(File(theme, "photo_mask.png").length() > 0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.music_icon)!!.visibility)

        // The watermark folder is emptied first, so any files found in it after make can only come
        // from this make.
        val watermark = File(BasicConfig.getInstance().rootDir, "sodaEffect").apply { deleteRecursively() }
        activity.findViewById<View>(R.id.make)!!.performClick()
        ThemeTestEnv.waitFor("the share screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(watermark.list()!!.isNotEmpty())
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<ShareIntent>("share_intent")!!
        // The share intent carries the first theme's biID, 2001. userIsVip is "0" because setUp
        // starts billing with no purchase.
        assertEquals("2001", share.biID)
        assertEquals("0", share.userIsVip)
        // The shared url must point to a file byte-identical to the theme's video.mp4.
        assertTrue(File(share.url).readBytes().contentEquals(File(theme, "video.mp4").readBytes()))
    }

    @Test
    fun anotherThemeIsDownloadedAndPreviewedAndACropPutsTheCroppedPhotoIn() {
        val activity = openThemeScreen()
        ThemeTestEnv.waitFor("the first theme's effect") { effects(activity).isNotEmpty() }
        val list = themeList(activity)
        // Tapping row 1 of the theme list selects the second theme, which starts fetching its
        // package.
        ThemeTestEnv.tap(activity, 1, list)
        // the second theme's package is fetched, unpacked and its video-list effect previewed
        val second = folder("theme2.zip")
        // The wait compares the effect path and not just a non-empty list, because the first
        // theme's filter stays set until the switch completes.
        ThemeTestEnv.waitFor("the second theme's effect") { effects(activity).singleOrNull()?.params?.get(1) == File(second, "effect.ofeffect").path }
        assertEquals(20, effects(activity).single().type)
        // These bytes are kept so the test can later show that the crop replaced the placed photo.
        val placed = File(second, "photo.jpg").readBytes()

        activity.findViewById<View>(R.id.clip_icon)!!.performClick()
        val crop = shadowOf(activity).nextStartedActivityForResult
        // The clip icon starts the cropper for a result, with request code 12.
        assertEquals(12, crop.requestCode)
        val cropper = Robolectric.buildActivity(VEImageCropperActivity::class.java, crop.intent).setup().get()
        cropper.findViewById<View>(R.id.ve_cropper_done)!!.performClick()
        // Results are not routed between activities built by hand, so the cropper's result code
        // and data are handed to the theme screen explicitly.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        val before = effects(activity).single().id
        // Reapplying the cropped photo creates a filter with a new id. Comparing against the id
        // from before the crop keeps the old filter from passing the wait.
        ThemeTestEnv.waitFor("the effect again") { effects(activity).singleOrNull()?.id.let { it != null && it != before } }
        assertFalse(File(second, "photo.jpg").readBytes().contentEquals(placed))
        // the screen left switching: a make goes ahead
        activity.findViewById<View>(R.id.make)!!.performClick()
        ThemeTestEnv.waitFor("the share screen") { shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun aThemeWhoseDownloadFailedIsFetchedOnTheNextTap() {
        val activity = openThemeScreen()
        ThemeTestEnv.waitFor("the first theme's effect") { effects(activity).isNotEmpty() }
        val list = themeList(activity)
        val server = StandInServer.shared()
        // Until the finally block runs, the second theme's zip answers 503, so its download fails.
        server.get("/files/zip/theme2.zip") { StandInServer.Reply.status(503, "down") }
        try {
            ThemeTestEnv.tap(activity, 1, list)
            ThemeTestEnv.waitFor("the failed download") {
                ShadowToast.getTextOfLatestToast() == activity.getString(R.string.music_album_download_failed)
            }
        } finally {
            // The real file route is restored even if the wait fails, so later tests on the shared
            // server still get the package.
            server.get("/files/zip/theme2.zip") { StandInServer.Reply.file(server.file("files/zip/theme2.zip")) }
        }
        // Tapping the same row again must start a new download instead of keeping the earlier
        // failure.
        ThemeTestEnv.tap(activity, 1, list)
        val second = folder("theme2.zip")
        ThemeTestEnv.waitFor("the second theme's effect") { effects(activity).singleOrNull()?.params?.get(1) == File(second, "effect.ofeffect").path }
    }

    @Test
    fun aThemeOfVideosWithTransitionsPreviewsItsFirstVideoAndItsTransition() {
        val activity = openThemeScreen()
        ThemeTestEnv.waitFor("the first theme's effect") { effects(activity).isNotEmpty() }
        // the second theme's package, as the server would give one whose videos play with transitions
        val server = StandInServer.shared()
        val served = File.createTempFile("theme", ".zip")
        // Builds a package that copies every entry of theme2.zip except uiinfo.conf. It then adds
        // a uiinfo.conf describing a transition video with one video and one transition, plus the
        // transition's file fade.glsl.
        ZipOutputStream(served.outputStream()).use { out ->
            ZipFile(server.file("files/zip/theme2.zip")).use { zip ->
                zip.entries().asSequence().filter { it.name != "uiinfo.conf" }.forEach { out.putNextEntry(ZipEntry(it.name)); zip.getInputStream(it).copyTo(out) }
            }
            out.putNextEntry(ZipEntry("uiinfo.conf"))
            out.write("""{"videoType": "TRANSITION_VIDEO", "videoList": [{"path": "video.mp4"}], "transitionList": [{"name": "fade.glsl"}]}""".toByteArray())
            out.putNextEntry(ZipEntry("fade.glsl"))
            out.write("fade".toByteArray())
        }
        // This route is served only within this test and is put back in the finally block below.
        server.get("/files/zip/theme2.zip") { StandInServer.Reply.file(served) }
        try {
            ThemeTestEnv.tap(activity, 1, themeList(activity))
            val second = folder("theme2.zip")
            ThemeTestEnv.waitFor("the second theme's effect") { effects(activity).singleOrNull()?.params?.get(1) == File(second, "effect.ofeffect").path }
            val effect = effects(activity).single()
            // The test expects filter type 23, the video path under params key 128, and the
            // transition file's text in the gl_functions array of the JSON under key 512.
            assertEquals(23, effect.type)
            assertEquals(File(second, "video.mp4").path, effect.params[128])
            assertEquals("fade", JSONObject(effect.params[512] as String).getJSONArray("gl_functions").getString(0))
        } finally {
            server.get("/files/zip/theme2.zip") { StandInServer.Reply.file(server.file("files/zip/theme2.zip")) }
        }
    }

    @Test
    fun pickedSongReplacesTheThemeMusicAndBackAsksBeforeLeaving() {
        val activity = openThemeScreen()
        ThemeTestEnv.waitFor("the first theme's effect") { effects(activity).isNotEmpty() }
        // The first theme's own music file is the one the picked song should overwrite.
        val music = File(folder("theme1.zip"), "music.wav")
        val original = music.readBytes()
        val song = File(activity.cacheDir, "song.wav").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val picked = Intent().putExtra("music_info", MusicStoreInfoData().apply { musicPath = song.path }).putExtra("music_start_time", 0)
        // The picked song arrives on request code 10 with a MusicStoreInfoData pointing to a
        // four-byte file and a start time of 0.
        shadowOf(activity).callOnActivityResult(10, Activity.RESULT_OK, picked)
        ThemeTestEnv.idle()
        assertTrue(music.readBytes().contentEquals(song.readBytes()))
        // The original music must be kept beside the file under the name music.wav_BACKUP.
        assertTrue(File(music.path + "_BACKUP").readBytes().contentEquals(original))

        activity.onBackPressed()
        ThemeTestEnv.idle()
        // Back shows exactly one ConfirmDialog instead of leaving at once.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        assertEquals(activity.getString(R.string.music_album_activity_back_title), dialog.view!!.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        dialog.view!!.findViewById<View>(R.id.tv_confirm)!!.performClick()
        // After confirming, the screen is expected to finish with result code 2.
        assertEquals(2, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    /** Runs block while the remote config offers the rewarded ad (slot 4) at every make; the config is restored after. */
    private fun withRewardOffer(block: () -> Unit) {
        val server = StandInServer.shared()
        // Config values that put the rewarded ad unit in slot 4 and set the reward limits the
        // offer reads.
        val offer = mapOf("shell_ad_config" to """[{"id":4,"show":true,"adItems":[{"adUnitId":"ca-app-pub-1/reward","adType":3,"style":0}]}]""",
            "shell_ad_reward_config" to """{"positive":{"showTimes":-1,"interval":0},"negative":{"showTimes":-1,"interval":0}}""")
        // Writes the values to the server's config, then re-creates the config client and runs the
        // looper one second at a time until every key reads back. A null value is expected to read
        // back as the empty default.
        fun apply(values: Map<String, String?>) {
            values.forEach { (key, value) -> ConfigEndpoints.put(server, "TemplateTool", key, value) }
            // a new config client drops a fetch less than 1 s after clock 0 (the test clock starts near 0 in each test)
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
            AppConfig.initConfigs("TemplateTool", server.url())
            // the config client fetches on its timer (main looper time)
            ThemeTestEnv.waitFor("the config") {
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
                values.all { (key, value) -> AppConfig.getString(key, "") == (value ?: "") }
            }
        }
        apply(offer)
        try {
            block()
        } finally {
            // Putting null for each offered key makes them read as "" again, so later tests do not
            // see the offer.
            apply(offer.mapValues { null })
        }
    }

    @Test
    fun declinedRewardAdStillMakesTheVideoAndCountsTheDeclinedOffer() = withRewardOffer {
        val activity = openThemeScreen()
        ThemeTestEnv.waitFor("the first theme's effect") { effects(activity).isNotEmpty() }
        activity.findViewById<View>(R.id.make)!!.performClick()
        ThemeTestEnv.idle()
        val offer = activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        assertEquals(activity.getString(R.string.video_ex_ad_hint_title), offer.view!!.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        offer.view!!.findViewById<View>(R.id.tv_cancel)!!.performClick()
        ThemeTestEnv.waitFor("the share screen") { shadowOf(activity).peekNextStartedActivity() != null }
        // The declined choice is expected to be saved as false, and the number of offers shown as
        // 1.
        assertEquals(false, SharedPrefUtils.getBoolean("PREF_REWARD_LAST_OPTION", true))
        assertEquals(1, SharedPrefUtils.getInt("PREF_REWARD_SHOWTIMES", 0))
    }

    @Test
    fun paidUserMakesWithoutTheRewardOffer() = withRewardOffer {
        val paid = BillingTestKit.purchaseJson("sub_year", "theme")
        // A year subscription purchase is handed to the store with its signature.
        StandInStore.handPurchase(paid, BillingTestKit.sign(paid))
        // The test waits until the billing proxy's purchased LiveData is true, so the screen opens
        // already in the paid state.
        BillingTestKit.awaitValue(Axis.getService(IBillingProxyService::class.java)!!.getIsPurchasedLiveData()) { it == true }
        val activity = openThemeScreen()
        ThemeTestEnv.waitFor("the first theme's effect") { effects(activity).isNotEmpty() }
        activity.findViewById<View>(R.id.make)!!.performClick()
        ThemeTestEnv.waitFor("the share screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(activity.supportFragmentManager.fragments.none { it is ConfirmDialog })
        // No offer dialog appears, and the share intent marks the user with userIsVip "1".
        assertEquals("1", shadowOf(activity).nextStartedActivity.getParcelableExtra<ShareIntent>("share_intent")!!.userIsVip)
    }
}
