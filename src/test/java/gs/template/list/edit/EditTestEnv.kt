package gs.template.list.edit

import gs.template.common.network.NetTestEnv
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import gs.template.util.env.EnvSettingHelper
import gs.template.util.env.EnvUriSetting
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.util.AppGlobals
import java.io.File

/** What the editor tests share: the app's context, the stand-in server as the app's server, its config, the router, the album. */
object EditTestEnv {
    /** The device's picture store: the files of [pictures], newest first. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE))
            pictures.forEachIndexed { i, f -> cursor.addRow(arrayOf(f.path, 100L - i, f.length(), "image/jpeg")) }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    var pictures: List<File> = emptyList()

    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().setAppContext(app)
        BasicConfig.getInstance().setRootDir("Biu")
        RuntimeContext.init(app)
        AppGlobals.init(app)
        EnvSettingHelper.instance().setLocalServer(StandInServer.shared().url())
        if (!configStarted) {
            // the config client lives in static state: started once per run, on the config host
            configStarted = true
            AppConfig.initConfigs("TemplateTool", EnvUriSetting.host("http://config.example"))
        }
        // a device with room on its data partition (the screens refuse to open without)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 80_000, 80_000)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 80_000, 80_000)
        initRouter(app)
    }

    private var configStarted = false

    /** ARouter reads its route table names from its cache when the app version is unchanged. */
    private fun initRouter(app: Application) {
        val tables = listOf("Root\$\$app", "Providers\$\$app", "Interceptors\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")
            .map { "com.alibaba.android.arouter.routes.ARouter\$\$$it" }
            .filter { runCatching { Class.forName(it) }.isSuccess }
        val info = app.packageManager.getPackageInfo(app.packageName, 0)
        app.getSharedPreferences("SP_AROUTER_CACHE", 0).edit().putStringSet("ROUTER_MAP", tables.toSet())
            .putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode).commit()
        ARouter.init(app)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until check holds (background work posting to it), at most 20 s. */
    fun waitFor(what: String, check: () -> Boolean) = NetTestEnv.waitFor(what, check = check)
}
