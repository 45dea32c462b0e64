/*
 * Opens SettingActivity the way a user does, by tapping the home tab's more button on a launched
 * MainActivity, then taps its rows and checks the screens and dialogs they start, the festival
 * reminder's writes to CalendarStandIn, and the debug and country screens. laterOpen resets state
 * that outlives a test in this JVM, openSettings runs the screen's io work synchronously during
 * setup, and waitFor and started drive the main looper until a result appears. Pauses of 1 s of
 * looper time separate consecutive taps.
 */
package gs.template.common.setting

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import gs.template.common.MainActivity
import gs.template.common.R
import gs.template.common.festival.FestivalReminderActivity
import gs.template.common.launch.task.TaskRunner
import gs.template.util.pref.SharedPrefUtils
import gs.template.webview.WebViewActivity
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * ST1-ST3: the settings screen opened from the home tab's button, its pages and actions, the
 * festival reminder switch on the device calendar, the debug screen and the country chooser.
 */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper())

    @Before
    fun laterOpen() {
        TaskRunner.io.submit {}.get(20, TimeUnit.SECONDS)
        SharedPrefUtils.put(R.string.pref_key_first_enter_app, false)
        // A reminder time and a count of 5 mark every subscription reminder as had, so no reminder
        // start is queued among the intents started() reads.
        SharedPrefUtils.put("sp_show_sub_time", "1")
        SharedPrefUtils.put("sp_show_count", 5)
        // the tap guard keeps the last tap time of an earlier test, whose clock ran further
        gs.template.util.CommonUtils::class.java.getDeclaredField("sLastClickTime").apply { isAccessible = true }.setLong(null, 0)
        // the festival service of an earlier test (its list and state) is gone, as in a new process
        (tv.athena.core.axis.AxisCenter::class.java.getDeclaredField("mCenter").apply { isAccessible = true }.get(null)
            as MutableMap<*, *>).remove(com.ai.fly.settings.festival.IFestivalService::class.java)
    }

    /**
     * Checks before idling, fails after 20 s of wall time, and moves the looper clock 20 ms per
     * round.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            main.idleFor(20, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Returns and consumes the next intent started by from, waiting as waitFor does.
     */
    private fun started(from: FragmentActivity): Intent {
        var intent: Intent? = null
        waitFor("a started screen") { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The settings screen as the user reaches it: the home tab's button (route /app/settingpath). */
    private fun openSettings(): FragmentActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().visible().get()
        waitFor("the home tab's button") { home.findViewById<View>(gs.template.list.R.id.more_btn) != null }
        home.requireViewById<View>(gs.template.list.R.id.more_btn).performClick()
        val intent = started(home)
        assertEquals(SettingActivity::class.java.name, intent.component!!.className)
        // the screen's background work (its calendar check) runs as it opens, so its result is in before any tap
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler { io.reactivex.schedulers.Schedulers.trampoline() }
        try {
            return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().visible().get()
        } finally {
            io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun settingsShowVersionPagesAndActions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val settings = openSettings()
        assertEquals("Version 1.0.0", settings.requireViewById<TextView>(R.id.main_setting_version).text.toString())

        // privacy and terms: the asset pages copied with the app name filled in, in the web screen
        settings.requireViewById<View>(R.id.main_setting_privacy_policy_ll).performClick()
        val policy = started(settings)
        assertEquals(WebViewActivity::class.java.name, policy.component!!.className)
        // The policy page is a copy in filesDir/assets opened by file URL, with {app_name}
        // replaced by the app's name.
        val policyFile = File(settings.filesDir, "assets/policy-default.htm")
        assertEquals("file://" + policyFile.absolutePath, policy.getStringExtra(WebViewActivity.EXTRA_URL))
        assertTrue(policyFile.readText().contains(app.getString(R.string.app_name)))
        assertFalse(policyFile.readText().contains("{app_name}"))
        // Each 1 s idle before a tap moves the looper clock on from the last tap, which the tap
        // guard compares against.
        main.idleFor(1, TimeUnit.SECONDS)
        settings.requireViewById<View>(R.id.main_setting_terms_of_service_ll).performClick()
        assertTrue(started(settings).getStringExtra(WebViewActivity.EXTRA_URL)!!.endsWith("assets/terms-default.htm"))

        // clear cache: the size is shown; with nothing cached the tap says so
        waitFor("the cache size") { settings.requireViewById<TextView>(R.id.main_setting_clear_cache_tips).text.isNotEmpty() }
        main.idleFor(1, TimeUnit.SECONDS)
        settings.requireViewById<View>(R.id.main_setting_clear_cache_ll).performClick()
        assertEquals(app.getString(R.string.str_empty_cache_tips), ShadowToast.getTextOfLatestToast())

        // rate and share sheets
        main.idleFor(1, TimeUnit.SECONDS)
        settings.requireViewById<View>(R.id.main_setting_rating_ll).performClick()
        main.idleFor(1, TimeUnit.SECONDS)
        settings.requireViewById<View>(R.id.main_setting_share_ll).performClick()
        main.idle()
        // The rate dialog is found by its tag and the share sheet by its OverseaShareFragment
        // type.
        assertNotNull(settings.supportFragmentManager.findFragmentByTag("rate dialog"))
        assertTrue(settings.supportFragmentManager.fragments.any { it is gs.template.share.util.OverseaShareFragment })
    }

    @Test
    fun festivalReminderWritesAndRemovesCalendarEvents() {
        // The provider is installed before the settings screen opens, so the calendar check during
        // setup reads its empty tables and the switch starts off.
        val calendar = CalendarStandIn.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val settings = openSettings()
        val row = settings.requireViewById<View>(R.id.festivalReminderRl)
        val switch = settings.requireViewById<View>(R.id.festivalSwitchIv)
        waitFor("the festival list") { row.visibility == View.VISIBLE }
        assertFalse(switch.isSelected)

        switch.performClick()
        // Turning the switch on writes one calendar and six festival events, with six reminder
        // rows in all.
        waitFor("festival events") { calendar.rows("reminders").size == 6 }
        assertTrue(switch.isSelected)
        assertEquals(1, calendar.rows("calendars").size)
        assertEquals(setOf("Makar Sankranti", "Holi", "Raksha Bandhan", "Ganesh Chaturthi", "Dussehra", "Diwali"),
            calendar.rows("events").map { it["title"] }.toSet())

        // the festival list screen
        main.idleFor(1, TimeUnit.SECONDS)
        row.performClick()
        val list = started(settings)
        assertEquals(FestivalReminderActivity::class.java.name, list.component!!.className)
        val screen = Robolectric.buildActivity(FestivalReminderActivity::class.java, list).setup().visible().get()
        assertEquals(6, screen.requireViewById<RecyclerView>(R.id.contentRv).adapter!!.itemCount)

        main.idleFor(1, TimeUnit.SECONDS)
        switch.performClick()
        // Turning it off removes the calendar; these tables have no cascading deletes, so the
        // empty events table shows the events were deleted as well.
        waitFor("the calendar removed") { calendar.rows("calendars").isEmpty() }
        assertFalse(switch.isSelected)
        assertTrue(calendar.rows("events").isEmpty())
    }

    @Test
    fun debugScreenSwitchesEnvironmentAndCountry() {
        val settings = openSettings()
        settings.requireViewById<View>(R.id.debug_panel).performClick()
        val debugIntent = started(settings)
        assertEquals(DebugActivity::class.java.name, debugIntent.component!!.className)
        val debugScreen = Robolectric.buildActivity(DebugActivity::class.java, debugIntent).setup().visible()
        val debug = debugScreen.get()
        val env = debug.requireViewById<TextView>(R.id.env_text)
        env.performClick() // no setting yet: Product, then on to ProductPre
        env.performClick()
        // Two taps on the environment text leave ProductPre as the stored environment.
        assertEquals(gs.template.util.uriprovider.Env.ProductPre, gs.template.util.env.EnvUriSetting.getUriSetting())

        debug.requireViewById<View>(R.id.country_layout).performClick()
        val chooser = Robolectric.buildActivity(CountryChooseActivity::class.java, started(debug)).setup().get()
        chooser.requireViewById<android.widget.RadioButton>(R.id.rb_country_brazil).performClick()
        // Choosing Brazil stores BR as the server country at once, and back finishes the chooser.
        assertEquals("BR", gs.template.util.CommonUtils.getServerCountry())
        chooser.requireViewById<View>(R.id.tv_back).performClick()
        assertTrue(chooser.isFinishing)
        debugScreen.pause().resume()
        // After a pause and resume, the debug screen's country text reads BR.
        assertEquals("BR", debug.requireViewById<TextView>(R.id.country_text).text.toString())
    }
}
