package gs.template.common.network

import android.app.AlarmManager
import android.os.Looper
import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import gs.template.util.env.EnvUriSetting
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import tv.athena.util.AppGlobals

/**
 * What the network tests share: the app's context, the stand-in server (shared() makes it the app's local server),
 * the config client, the OkHttp clients.
 */
object NetTestEnv {
    fun setUp(): StandInServer {
        val app = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().setAppContext(app)
        RuntimeContext.init(app)
        AppGlobals.init(app)
        val server = StandInServer.shared()
        initConfig()
        OkHttpClientInit.init(app)
        return server
    }

    private var configStarted = false

    /**
     * Starts the config client on the config host (the stand-in): once per run unless asked again (it lives in
     * static state, and the DNS chain reads it when the clients are made). Refreshes less than 1 s apart on the
     * test clock are dropped, so the clock moves on first.
     */
    fun initConfig(again: Boolean = false) {
        if (!configStarted || again) {
            configStarted = true
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            AppConfig.initConfigs("TemplateTool", EnvUriSetting.host("http://config.example"))
        }
    }

    /** Sets off the config refresh alarm that the config client arms (as the device does when it goes off). */
    fun fireConfigRefreshAlarm() {
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        waitFor("the refresh alarm") { alarms.peekNextScheduledAlarm() != null }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
    }

    /** Runs the main looper until check holds (background work posting to it), at most timeoutMs. */
    fun waitFor(what: String, timeoutMs: Long = 20_000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        val pause = CountDownLatch(1)
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            pause.await(10, TimeUnit.MILLISECONDS)
        }
    }

    /** Waits (at most 10 s) for latch while running what background work posts to the main looper. */
    fun await(latch: CountDownLatch) {
        val end = System.currentTimeMillis() + 10_000
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("timed out", System.currentTimeMillis() < end)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
