package tv.athena.config.manager.trigger

import gs.template.common.network.NetTestEnv
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import standin.ConfigEndpoints
import standin.StandInServer
import tv.athena.config.manager.AppConfig
import java.time.Duration

/** F4: the refresh alarm that the app's start sets fetches the configs again when it goes off. */
@RunWith(RobolectricTestRunner::class)
class RefreshConfigTimerTest {

    @Test
    fun theRefreshAlarmFetchesAChangedConfig() {
        ConfigEndpoints.put(StandInServer.shared(), "TemplateTool", "refresh_probe", "on")
        try {
            // refreshes less than 1 s apart are dropped
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            NetTestEnv.fireConfigRefreshAlarm()
            NetTestEnv.waitFor("the refreshed configs") { AppConfig.getString("refresh_probe", "") == "on" }
        } finally {
            ConfigEndpoints.put(StandInServer.shared(), "TemplateTool", "refresh_probe", null)
        }
    }
}
