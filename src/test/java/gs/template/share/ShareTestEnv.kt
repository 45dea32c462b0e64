package gs.template.share

import android.app.Application
import android.os.Environment
import android.os.Looper
import android.support.v4.content.FileProvider
import com.alibaba.android.arouter.launcher.ARouter
import gs.video.BillingTestKit
import gs.template.util.env.EnvSettingHelper
import gs.template.util.env.EnvUriSetting
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** What the share tests add to the app's start: their config client (on the stand-in server), router, storage. */
object ShareTestEnv {
    private var configStarted = false

    fun setUp(): Application {
        val app = RuntimeEnvironment.getApplication()
        EnvSettingHelper.instance().setLocalServer(StandInServer.shared().url())
        if (!configStarted) {
            configStarted = true
            AppConfig.initConfigs("TemplateTool", EnvUriSetting.host("http://config.example"))
        }
        // billing is started by the app's start (the ad and rate checks ask whether the user paid)
        BillingTestKit.startBilling(app)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // the tap guards keep the last tap time of an earlier test, whose clock ran further
        for (guard in listOf(gs.template.util.CommonUtils::class.java, gs.template.util.xml.CommonUtils::class.java)) {
            guard.getDeclaredField("sLastClickTime").apply { isAccessible = true }.setLong(null, 0)
        }
        // FileProvider keeps the folders of the first test's app (each test has its own data folder)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        initRouter(app)
        return app
    }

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

    /** Runs the main looper until latch opens (background work posts to it), at most 10 s. */
    fun await(latch: CountDownLatch) {
        val end = System.currentTimeMillis() + 10_000
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
