package tv.athena.config.manager

import gs.template.common.network.NetTestEnv
import android.app.AlarmManager
import android.os.Looper
import java.io.File
import java.io.ObjectInputStream
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper
import standin.ConfigEndpoints
import standin.StandInServer
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.util.AppGlobals

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    private val server = StandInServer.start()
    private val main = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper

    @After
    fun stop() = server.stop()

    /** Runs main-thread deliveries until [done] holds (bounded wait for the HTTP and disk threads). */
    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            main.poll(50)
            main.idle()
        }
        assertTrue(done())
    }

    private fun cached(): ConfigResponse? = try {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "config/config_TemplateTool.dat")
        ObjectInputStream(file.inputStream()).use { it.readObject() as ConfigResponse }
    } catch (e: Exception) {
        null
    }

    @Test
    fun fetchesCachesServesAndTellsKeyListenersOfChanges() {
        AppGlobals.init(RuntimeEnvironment.getApplication())
        val submitText = ArrayList<String>()
        val expiry = ArrayList<String>()
        AppConfig.registerKeyChanged("submit_text", object : ConfigKeyChangedCallBack {
            override fun keyChanged(valuse: String) { submitText.add(valuse) }
        })
        AppConfig.registerKeyChanged("gslb_cache_max_expired", object : ConfigKeyChangedCallBack {
            override fun keyChanged(valuse: String) { expiry.add(valuse) }
        })

        // A process has one config client: that of the app's start stays subscribed and would answer the refresh
        // below too, so it goes first.
        ConfigNewProcessPlugin().onSetupApplicationState()
        // Refreshes closer than 1 s apart (elapsed-realtime clock) are dropped; the test clock starts near 0.
        main.idleFor(2, TimeUnit.SECONDS)
        AppConfig.initConfigs("TemplateTool", server.url())
        until { submitText.isNotEmpty() }
        assertEquals(listOf("Make"), submitText)
        assertEquals("Make", AppConfig.getString("submit_text", ""))
        assertEquals(604800, AppConfig.getInt("gslb_cache_max_expired", 0))
        assertEquals(false, AppConfig.getBoolean("goog_host_enable_quic", true))
        assertEquals(7, AppConfig.getInt("absent_key", 7))
        assertEquals("TemplateTool", server.lastRequest("/configs/mob").param("bssCode"))
        until { cached()?.configs?.get("submit_text") == "Make" }

        // A changed value on the server reaches the listener of that key only, after a refresh.
        ConfigEndpoints.put(server, "TemplateTool", "submit_text", "Go")
        main.idleFor(2, TimeUnit.SECONDS)
        NetTestEnv.fireConfigRefreshAlarm()
        until { submitText.lastOrNull() == "Go" }
        assertEquals("Make", submitText.first())
        assertEquals(1, submitText.count { it == "Go" })
        assertEquals(listOf("604800"), expiry)
        assertEquals("Go", AppConfig.getString("submit_text", ""))

        // The refresh timer arms a repeating alarm with the default 6 h interval.
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        until { alarms.scheduledAlarms.isNotEmpty() }
        assertEquals(TimeUnit.HOURS.toMillis(6), alarms.scheduledAlarms[0].interval)
    }
}
