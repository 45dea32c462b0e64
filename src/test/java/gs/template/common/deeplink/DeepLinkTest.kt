/*
 * Checks deep link handling end to end inside Robolectric: a VIEW intent must resolve to
 * BiugoDeeplinkActivity, which finishes and forwards the same data to MainActivity, whose routing
 * then starts the target screen with extras taken from the query. open() replays the path where
 * the app is not running by first clearing MainActivity from the lifecycle service's list; the
 * last test keeps one registered, so the relay routes through the running screen. next() consumes
 * each started intent it returns, so every assertion reads the intent of exactly one step.
 */
package gs.template.common.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import gs.template.common.MainActivity
import gs.template.common.R
import gs.template.common.launch.task.TaskRunner
import gs.template.list.edit.MaterialEditActivity
import gs.template.list.home.TabMaterialActivity
import gs.template.util.IActivityLifecycleService
import gs.template.util.pref.SharedPrefUtils
import gs.template.webview.WebViewActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis

/**
 * S3: a VIEW intent of the app's scheme reaches BiugoDeeplinkActivity, which hands it to the main
 * screen; the main screen's deep link service routes each action.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper())

    @Before
    fun laterOpen() {
        TaskRunner.io.submit {}.get(20, TimeUnit.SECONDS)
        SharedPrefUtils.put(R.string.pref_key_first_enter_app, false)
        // a user who has had all the subscription reminders already
        SharedPrefUtils.put("sp_show_sub_time", "1")
        SharedPrefUtils.put("sp_show_count", 5)
        noMainScreen()
    }

    /** Main screens opened earlier (by earlier tests in this JVM or earlier links) are gone. */
    private fun noMainScreen() {
        // Removing these entries makes the relay see no running main screen; the list is shared
        // across tests in this JVM, so the clearing runs before each test and each open.
        Axis.getService(IActivityLifecycleService::class.java)!!.getActivities().removeAll { it is MainActivity }
    }

    /**
     * Polls up to 10 s of wall time, idling the looper 20 ms per round, for the next intent
     * started by from, or by the application when from is null; each read consumes that intent,
     * and null means nothing started.
     */
    private fun next(from: Activity? = null): Intent? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            main.idleFor(20, TimeUnit.MILLISECONDS)
            (from?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity)?.let { return it }
        }
        return null
    }

    /** The link opened from outside while the app does not run: relay -> main screen -> route. */
    private fun open(link: String): Intent? {
        noMainScreen()
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // The manifest must send this VIEW intent to the relay before the relay is built by hand
        // with it.
        assertEquals(BiugoDeeplinkActivity::class.java.name,
            app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        val relay = Robolectric.buildActivity(BiugoDeeplinkActivity::class.java, view).setup().get()
        val toMain = next(relay)!!
        assertTrue(relay.isFinishing)
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertEquals(link, toMain.dataString)
        // MainActivity is created from the forwarded intent, and its first started screen is the
        // routed target.
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        return next(mainScreen)
    }

    @Test
    fun eachActionReachesItsRoute() {
        val domake = open("biugolite://jump?action=domake&bid=1004&from=3")!!
        assertEquals(MaterialEditActivity::class.java.name, domake.component!!.className)
        // bid arrives as the string extra bi_id and from as an int extra, 3 here.
        assertEquals("1004", domake.getStringExtra("bi_id"))
        assertEquals(3, domake.getIntExtra("from", 0))

        val tab = open("biugo://jump?action=tab&type=love&title=Love")!!
        assertEquals(TabMaterialActivity::class.java.name, tab.component!!.className)
        assertEquals("love", tab.getStringExtra("type"))

        val web = open("lite://jump?action=web&url=https%3A%2F%2Fpage.example%2Fa&title=Help")!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The route hands on the url parameter with its percent escapes decoded back into a colon
        // and slashes.
        assertEquals("https://page.example/a", web.getStringExtra(WebViewActivity.EXTRA_URL))
        assertEquals("Help", web.getStringExtra(WebViewActivity.EXTRA_TITLE))
    }

    @Test
    fun aLinkWithMalformedValuesStillReachesItsRoute() {
        val domake = open("biugolite://jump?action=domake&bid=1004&from=abc")!!
        assertEquals(MaterialEditActivity::class.java.name, domake.component!!.className)
        // A from value that is not a number still routes, with 99 in the from extra.
        assertEquals(99, domake.getIntExtra("from", 0))

        // A title whose percent sign starts no valid escape does not stop the route.
        val tab = open("biugo://jump?action=tab&type=love&title=50%off")!!
        assertEquals(TabMaterialActivity::class.java.name, tab.component!!.className)
        assertEquals("love", tab.getStringExtra("type"))
    }

    @Test
    fun aLinkWhileTheMainScreenRunsIsRoutedThere() {
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Drains the intents the main screen started while opening, so next() then reads only the
        // routed one.
        while (shadowOf(mainScreen).nextStartedActivity != null) { }
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("biugolite://jump?action=tab&type=hot&title=Hot"))
        val relay = Robolectric.buildActivity(BiugoDeeplinkActivity::class.java, view).setup().get()
        val routed = next(mainScreen)!!
        assertTrue(relay.isFinishing)
        assertEquals(TabMaterialActivity::class.java.name, routed.component!!.className)
        assertEquals("hot", routed.getStringExtra("type"))
    }
}
