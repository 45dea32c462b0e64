package gs.template.list.edit

import android.app.Application
import android.os.Environment
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import gs.template.util.env.EnvSettingHelper
import gs.template.util.env.EnvUriSetting
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.util.AppGlobals
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the editor tests share: the app's context, the stand-in server as the app's server, its config, the router. */
object EditTestEnv {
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
    fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        val pause = CountDownLatch(1)
        while (true) {
            idle()
            if (check()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            pause.await(10, TimeUnit.MILLISECONDS)
        }
    }
}
