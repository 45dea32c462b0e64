package tv.athena.config.manager

import android.os.Looper
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyBridge

/**
 * The config of each test as of a new process (registered in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin): before the test's Application is
 * created, the config clients that earlier starts made (statics of the JVM) leave the event bus, so a refresh
 * reaches only the client of this test's start and no earlier client's answer lands in a later test.
 */
class ConfigNewProcessPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // no main looper yet: no earlier start in this JVM (and the event bus needs that looper)
        if (Looper.getMainLooper() == null) return
        val subscribers = SlyBridge::class.java.getDeclaredField("mSlyCenter").apply { isAccessible = true }.get(null) as Map<*, *>
        subscribers.keys.filterIsInstance<ConfigDataProvider>().forEach { Sly.unSubscribe(it) }
    }
}
