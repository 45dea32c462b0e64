/*
 * Gives the theme tests one setup of the Robolectric application: app context, root dir, the
 * shared server as the app's server, remote config, storage stats, router, billing, permissions
 * and a one-photo album. openPicker then reaches the theme photo picker through its ARouter route,
 * builds it from the recorded intent and waits until the album is listed. tap and idle run the
 * main looper after a click, and waitFor keeps running it until a condition holds. setUp must come
 * before openPicker, since the router, server and album it prepares are what the picker reads.
 */
package com.elbelix.template

import gs.template.common.network.NetTestEnv
import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.list.edit.EditTestEnv
import gs.template.util.BasicConfig
import gs.video.BillingTestKit
import gs.template.util.RuntimeContext
import gs.template.util.env.EnvSettingHelper
import gs.template.util.env.EnvUriSetting
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.util.AppGlobals
import java.io.File
import java.io.FileOutputStream

/** What the theme tests share: the app's context, the stand-in server as the app's server, the router, the album. */
object ThemeTestEnv {

    /**
     * Backed by EditTestEnv.pictures, so setting it changes the album EditTestEnv keeps, which the
     * picker waits for.
     */
    var photos: List<File>
        get() = EditTestEnv.pictures
        set(value) { EditTestEnv.pictures = value }
    /**
     * The config client is set up only once per process, and later tests reuse it.
     */
    private var configStarted = false

    fun setUp(): StandInServer {
        val app = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().setAppContext(app)
        BasicConfig.getInstance().setRootDir("Biu")
        RuntimeContext.init(app)
        AppGlobals.init(app)
        val server = StandInServer.shared()
        // Points the app's server setting at the shared server.
        EnvSettingHelper.instance().setLocalServer(server.url())
        if (!configStarted) {
            configStarted = true
            AppConfig.initConfigs("TemplateTool", EnvUriSetting.host("http://config.example"))
        }
        // Registers block stats for the data directory, 100000 in total with 80000 free and
        // available, so storage queries there get an answer.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 80_000, 80_000)
        initRouter(app)
        // billing as the app starts it: no purchase
        BillingTestKit.startBilling(app)
        // Grants storage and camera permissions, so the picker and camera cell do not stop to ask
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Each setup resets the album to one 90 x 160 photo.
        photos = listOf(photo(app, "DCIM/Camera/sky.jpg", 90, 160))
        Robolectric.setupContentProvider(EditTestEnv.Pictures::class.java, MediaStore.AUTHORITY)
        return server
    }

    /** A photo: a sky-blue background with a red subject in the middle. */
    fun photo(app: Application, name: String, width: Int, height: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(120, 170, 230))
            drawCircle(width / 2f, height / 2f, width / 4f, Paint().apply { color = Color.rgb(200, 60, 60) })
        }
        return File(app.getExternalFilesDir(null), name).apply {
            parentFile!!.mkdirs()
            // The image is written as a JPEG at quality 95, replacing any file left from an
            // earlier test.
            FileOutputStream(this).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        }
    }

    /** ARouter reads its route table names from its cache when the app version is unchanged. */
    private fun initRouter(app: Application) {
        // Only the route table classes found on the classpath are listed.
        val tables = listOf("Root\$\$app", "Providers\$\$app", "Interceptors\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")
            .map { "com.alibaba.android.arouter.routes.ARouter\$\$$it" }
            .filter { runCatching { Class.forName(it) }.isSuccess }
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        app.getSharedPreferences("SP_AROUTER_CACHE", 0).edit().putStringSet("ROUTER_MAP", tables.toSet())
            .putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode).commit()
        ARouter.init(app)
    }

    /** The theme photo picker as NavigationRouter's "template" action opens it, with its album listed. */
    fun openPicker(): ThemePhotoActivity {
        // A plain activity that serves only as the host to navigate from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The route's type, title and tips extras reach the picker, and the photo test checks the
        // tips text.
        ARouter.getInstance().build("/themetemplate/template").withString("type", "theme").withString("title", "Themes")
            .withString("tips", "Pick a photo with sky").navigation(host)
        shadowOf(host).nextStartedActivityForResult // Activity.startActivity records a start "for result -1" too
        val activity = Robolectric.buildActivity(ThemePhotoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.res_recycler_iew)!!
        // The grid holds one cell per photo plus the camera cell, for example 2 for the single
        // photo from setUp.
        waitFor("the album") { grid.adapter?.itemCount == photos.size + 1 }
        // Laid out by hand so the rows have view holders that tap can click.
        grid.measure(0, 0); grid.layout(0, 0, 480, 800)
        return activity
    }

    fun tap(activity: Activity, position: Int, list: RecyclerView = activity.findViewById(R.id.res_recycler_iew)!!) {
        // Fails when the row has not been laid out.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs the tasks the click posted to the main looper.
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until check holds (background work posting to it), at most 20 s. */
    fun waitFor(what: String, check: () -> Boolean) = NetTestEnv.waitFor(what, check = check)
}
