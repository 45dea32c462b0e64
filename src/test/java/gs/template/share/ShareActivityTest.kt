/*
 * Tests ShareActivity opened the way the editor opens it: through IShareResultService from Axis,
 * then launched as its own activity controller. ShareTestEnv.setUp prepares the app, storage
 * permissions are granted, and the RxJava IO scheduler is replaced by trampoline. Taps go through
 * click, which waits out the screen's tap guard. Started intents are read from the application's
 * shadow by nextStarted, or by waitForStarted for work that ends later. Every opened controller is
 * kept so tearDown can destroy it, and WallpaperShadow keeps the last bitmap set as wallpaper for
 * the image test.
 */
package gs.template.share

import gs.template.common.network.NetTestEnv
import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import gs.template.share.service.IShareResultService
import gs.template.share.listener.widget.NoizzGpGuideDialog
import gs.template.share.listener.widget.RateGuideDialog
import com.bytedance.sdk.open.aweme.util.Md5Utils
import gs.template.util.AppCacheFileUtil
import gs.template.util.AppConfigSpeedUpHelper
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.BasicConfig
import gs.template.util.share.ShareIntent
import gs.wallpaper.MediaWallpaperService
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.ConfigEndpoints
import standin.StandInServer
import tv.athena.core.axis.Axis
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShareActivityTest.WallpaperShadow::class])
class ShareActivityTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ShareTestEnv.setUp()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // With trampoline, work scheduled on Schedulers.io() runs at once on the subscribing
        // thread instead of a pool, so copies and saves finish inside the call that starts them.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * openShareController fills this list, and tearDown pauses, stops and destroys each entry.
     */
    private val opened = ArrayList<ActivityController<ShareActivity>>()

    @After
    fun tearDown() {
        // destroyed screens take their listeners off the shared watermark service
        opened.forEach { it.pause().stop().destroy() }
        // Reset removes the IO scheduler handler, so it does not carry into later tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun videoResultSharesToAnInstalledAppAndCopiesTheVideoToDcim() {
        // After installPackage the package manager reports these apps as present. Facebook is not
        // installed, so its button ends in a toast.
        install("com.whatsapp")
        install("com.instagram.android")
        // Each of the 4096 bytes is its index, giving content that the album copy must match byte
        // for byte.
        val video = File(app.cacheDir, "made.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        // Request code 100 makes openShareController use startStartActivityForResult and assert
        // that code on the started intent.
        val share = openShareScreen(ShareIntent.ShareIntentBuilder().setShareType(1).setUrl(video.path).setRequestCode(100).build(), 100)

        // not under the app's video folder: the video is copied into the album
        val copies = File(BasicConfig.getInstance().localVideoPath!!).listFiles()!!
        assertTrue(copies.any { it.name.endsWith(".mp4") && it.readBytes().contentEquals(video.readBytes()) })

        click(share, R.id.share_whatsapp)
        val sent = nextSend()
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("video/*", sent.type)
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM))

        click(share, R.id.share_facebook)
        assertEquals(app.getString(R.string.str_facebook_is_not_installed), ShadowToast.getTextOfLatestToast())

        // a video wallpaper: the system's live wallpaper screen, for the app's wallpaper service
        click(share, R.id.share_wallpaper)
        // nextStarted throws away started intents until one matches, so the click order decides
        // what is still queued.
        val live = nextStarted { it.action == WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER }
        assertEquals(MediaWallpaperService::class.java.name,
            live.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)!!.className)

        // others: the system chooser
        click(share, R.id.share_others)
        val chooser = nextStarted { it.action == Intent.ACTION_CHOOSER }
        assertEquals("video/mp4", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        // Instagram gets the video after the watermark service made its Instagram copy
        click(share, R.id.share_instagram)
        // The Instagram copy is made by background work, so the intent is waited for instead of
        // read at once. The shared file is ins_made.mp4 beside the original, with the same length.
        val insta = waitForStarted { it.`package` == "com.instagram.android" }
        assertEquals(Uri.fromFile(File(video.parentFile, "ins_made.mp4")).lastPathSegment, insta.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)
        assertEquals(video.length(), File(video.parentFile, "ins_made.mp4").length())
    }

    @Test
    fun imageResultIsSavedToTheAlbumAndSetAsWallpaper() {
        val image = File(app.cacheDir, "made.png")
        FileOutputStream(image).use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Request code -1 selects startShareActivity. The title Cat gives the saved image's name
        // prefix Cat_.
        val share = openShareScreen(ShareIntent.ShareIntentBuilder().setShareType(2).setUrl(image.path).setTitle("Cat").build(), -1)

        val dir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.MATERIAL_RESULT_IMAGE)
        assertTrue(dir.listFiles()!!.any { it.name.startsWith("Cat_") && it.name.endsWith(".png") })
        assertEquals(app.getString(R.string.file_is_save_to_gallery), share.findViewById<TextView>(R.id.share_tips_tv)!!.text.toString())
        assertEquals(View.GONE, share.findViewById<View>(R.id.share_tiktok)!!.visibility)

        click(share, R.id.share_wallpaper)
        // A width of 8 matches the 8x6 bitmap written above, showing that the result image reached
        // setBitmap.
        assertEquals(8, WallpaperShadow.bitmap!!.width)
    }

    @Test
    fun remoteVideoIsDownloadedThenKeptInTheAlbum() {
        val url = StandInServer.shared().url() + "/files/zip/template1.zip"
        val share = openShareScreen(ShareIntent.ShareIntentBuilder().setShareType(1).setUrl(url).build(), -1)
        // For a remote URL the save-to-gallery button is hidden, and the download button does the
        // saving.
        assertEquals(View.GONE, share.findViewById<View>(R.id.save_gallery)!!.visibility)

        click(share, R.id.share_download)
        // The download lands in the TEMP cache as video_ plus the URL's MD5 plus .mp4.
        val cached = File(AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP), "video_${Md5Utils.md5(url)}.mp4")
        val end = System.currentTimeMillis() + 10_000
        // A latch of count 0 makes ShareTestEnv.await idle the main looper once. idleFor then
        // moves it 300 ms forward, and the loop fails after 10 s of real time.
        while (ShadowToast.getTextOfLatestToast() != app.getString(R.string.file_is_save_to_gallery)) {
            ShareTestEnv.await(CountDownLatch(0))
            shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
            assertTrue("not saved", System.currentTimeMillis() < end)
        }
        val bytes = StandInServer.shared().file("files/zip/template1.zip").readBytes()
        assertTrue(cached.readBytes().contentEquals(bytes))
        assertTrue(File(BasicConfig.getInstance().localVideoPath!!).listFiles()!!.any { it.readBytes().contentEquals(bytes) })
    }

    @Test
    fun promoteDialogFollowsAShareAndTheRateDialogTheSecondMadeTemplate() {
        // The prompts are turned on through remote config for this test, and setConfig("0") at the
        // end turns them off again.
        setConfig("1")
        install("com.whatsapp")
        val video = File(app.cacheDir, "made.mp4").apply { writeBytes(ByteArray(64)) }
        val intent = ShareIntent.ShareIntentBuilder().setShareType(1).setUrl(video.path).build()
        val first = openShareController(intent, -1)
        assertNull(first.get().supportFragmentManager.findFragmentByTag("rate dialog"))

        click(first.get(), R.id.share_whatsapp)
        // Pausing and resuming the screen after the share, as when returning from WhatsApp, is
        // what brings up the promote dialog.
        first.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val promote = first.get().supportFragmentManager.findFragmentByTag("noizz guide dialog") as NoizzGpGuideDialog
        promote.view!!.findViewById<View>(R.id.download_btn)!!.performClick()
        // The promote dialog's download button opens a market: URI and stores
        // pref_key_has_go_to_gp as true.
        assertEquals("market", nextStarted { it.action == Intent.ACTION_VIEW }.data!!.scheme)
        assertTrue(SharedPrefUtils.getBoolean(R.string.pref_key_has_go_to_gp, false))

        val second = openShareScreen(intent, -1)
        // A second screen for the same intent shows the rate dialog that the first one did not.
        val rate = second.supportFragmentManager.findFragmentByTag("rate dialog") as RateGuideDialog
        val stars = rate.view!!.findViewById<View>(R.id.guide_rate)!!
        // Laying the star view out 500 px wide puts the ACTION_UP at x = 490 near its right end.
        // That yields SP_HAS_RATE and a VIEW intent whose id is the app's package.
        stars.layout(0, 0, 500, 50)
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 490f, 10f, 0))
        assertTrue(SharedPrefUtils.getBoolean("SP_HAS_RATE", false))
        assertEquals(app.packageName, nextStarted { it.action == Intent.ACTION_VIEW }.data!!.getQueryParameter("id"))
        setConfig("0")
    }

    /** Turns the rate and promote prompts on ("1") or off through the app's remote config. */
    private fun setConfig(value: String) {
        for (key in listOf("shell_show_promote", "shell_show_guide_dialog")) {
            ConfigEndpoints.put(StandInServer.shared(), "TemplateTool", key, value)
        }
        // The shadow clock moves 2 s forward before the config refresh alarm fires. The loop then
        // polls, for at most 10 s of real time, until both keys read true for "1" and false
        // otherwise.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        NetTestEnv.fireConfigRefreshAlarm()
        val end = System.currentTimeMillis() + 10_000
        while (AppConfigSpeedUpHelper.getBoolean("shell_show_guide_dialog", false) != (value == "1") ||
            AppConfigSpeedUpHelper.getBoolean("shell_show_promote", false) != (value == "1")) {
            ShareTestEnv.await(CountDownLatch(0))
            assertTrue("config not applied", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Opens the share screen the way the editor does, through IShareResultService and the route. */
    private fun openShareScreen(intent: ShareIntent, requestCode: Int): ShareActivity = openShareController(intent, requestCode).get()

    /**
     * The host is a blank activity. Both service calls are read back through
     * nextStartedActivityForResult, and its requestCode must equal the one given, including -1 for
     * the plain start.
     */
    private fun openShareController(intent: ShareIntent, requestCode: Int): ActivityController<ShareActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = Axis.getService(IShareResultService::class.java)!!
        if (requestCode >= 0) service.startStartActivityForResult(host, intent) else service.startShareActivity(host, intent)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ShareActivity::class.java.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        val share = Robolectric.buildActivity(ShareActivity::class.java, started.intent).setup()
        opened.add(share)
        // Idling runs the work posted during setup, so the screen is complete before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return share
    }

    private fun click(activity: Activity, id: Int) {
        // the screen drops taps that come within a second of each other
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        activity.findViewById<View>(id)!!.performClick()
        // Idling after the click runs what the click posted before the test checks its result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until an activity matching match is started (background work posts to it). */
    private fun waitForStarted(match: (Intent) -> Boolean): Intent {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShareTestEnv.await(CountDownLatch(0))
            // generateSequence drains every intent started so far and returns the first match.
            // Intents that do not match are dropped.
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match)?.let { return it }
        }
        throw AssertionError("no such intent started")
    }

    private fun nextSend(): Intent = nextStarted { it.action == Intent.ACTION_SEND }

    private fun nextStarted(match: (Intent) -> Boolean): Intent {
        while (true) {
            // null means no started intents are left, so the wanted one was never started and the
            // test fails.
            val next = shadowOf(app).nextStartedActivity ?: throw AssertionError("no such intent started")
            if (match(next)) return next
        }
    }

    private fun install(pkg: String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }

    /**
     * Robolectric 4.18's own WallpaperManager shadow names an API 36 class that SDK 35 lacks, so this
     * one keeps what is set instead.
     */
    @Implements(WallpaperManager::class)
    class WallpaperShadow {
        @Implementation
        fun setBitmap(image: Bitmap, crop: Rect?, allowBackup: Boolean, which: Int): Int {
            // The bitmap is kept in the companion object so the test can read it without an
            // instance, and 1 is returned as the call's result.
            bitmap = image
            return 1
        }

        companion object {
            var bitmap: Bitmap? = null
        }
    }
}
