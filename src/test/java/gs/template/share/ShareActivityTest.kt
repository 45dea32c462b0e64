package gs.template.share

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.share.service.IShareResultService
import gs.template.util.AppCacheFileUtil
import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import gs.template.util.share.ShareIntent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        BasicConfig.getInstance().setAppContext(app)
        initRouter(app)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun videoResultSharesToAnInstalledAppAndCopiesTheVideoToDcim() {
        install("com.whatsapp")
        val video = File(app.cacheDir, "made.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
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
    }

    @Test
    fun imageResultIsSavedToTheAlbumAndSetAsWallpaper() {
        val image = File(app.cacheDir, "made.png")
        FileOutputStream(image).use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val share = openShareScreen(ShareIntent.ShareIntentBuilder().setShareType(2).setUrl(image.path).setTitle("Cat").build(), -1)

        val dir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.MATERIAL_RESULT_IMAGE)
        assertTrue(dir.listFiles()!!.any { it.name.startsWith("Cat_") && it.name.endsWith(".png") })
        assertEquals(app.getString(R.string.file_is_save_to_gallery), share.findViewById<TextView>(R.id.share_tips_tv).text.toString())
        assertEquals(View.GONE, share.findViewById<View>(R.id.share_tiktok).visibility)

        click(share, R.id.share_wallpaper)
        assertEquals(8, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).width)
    }

    /** Opens the share screen the way the editor does, through IShareResultService and the route. */
    private fun openShareScreen(intent: ShareIntent, requestCode: Int): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = Axis.getService(IShareResultService::class.java)!!
        if (requestCode >= 0) service.startStartActivityForResult(host, intent) else service.startShareActivity(host, intent)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(ShareActivity::class.java.name, started.intent.component!!.className)
        assertEquals(requestCode, started.requestCode)
        val share = Robolectric.buildActivity(ShareActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return share
    }

    private fun click(activity: Activity, id: Int) {
        // the screen drops taps that come within a second of each other
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun nextSend(): Intent {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: throw AssertionError("no share intent started")
            if (next.action == Intent.ACTION_SEND) return next
        }
    }

    private fun install(pkg: String) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
    }

    companion object {
        /** ARouter reads its route table names from its cache when the app version is unchanged. */
        fun initRouter(app: Application) {
            val tables = listOf("Root\$\$app", "Providers\$\$app", "Interceptors\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")
                .map { "com.alibaba.android.arouter.routes.ARouter\$\$$it" }
                .filter { runCatching { Class.forName(it) }.isSuccess }
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            app.getSharedPreferences("SP_AROUTER_CACHE", 0).edit().putStringSet("ROUTER_MAP", tables.toSet())
                .putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode).commit()
            ARouter.init(app)
        }
    }
}
