/*
 * Drives MainActivity through Robolectric for a returning user and checks what the first seconds
 * on screen start: the subscription screen, the notification guide dialog, or neither. Each test
 * writes the reminder and guide preferences, then open() builds the launcher activity and runs the
 * main looper until the home fragment sits in content_fl. The checks then read started intents,
 * the added DialogFragment and the preferences the screen wrote back.
 */
package gs.template.common

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.widget.TextView
import gs.template.common.launch.task.TaskRunner
import gs.template.list.home.HomeMaterialNewFragment
import gs.template.util.pref.SharedPrefUtils
import gs.video.proxy.ui.SubcriptionActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * S2: later opens of the main screen (the first open is in AppStartTest): the home tab, the
 * subscription reminder for an unpaid user with its limits, the notification guide, back twice to exit.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper())
    /**
     * One day in milliseconds, 86,400,000, used to place preference timestamps whole days back.
     */
    private val day = 24 * 3600_000L

    @Before
    fun laterOpen() {
        // Blocks until an empty task on TaskRunner.io has run, failing after 20 s; the first-enter
        // flag is then cleared so MainActivity opens as a later visit.
        TaskRunner.io.submit {}.get(20, TimeUnit.SECONDS)
        SharedPrefUtils.put(R.string.pref_key_first_enter_app, false)
    }

    private fun open(): ActivityController<MainActivity> {
        val screen = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().visible()
        // The 20 s limit is wall-clock time while each round moves only the looper's clock by 20
        // ms, so a home fragment that never arrives fails the test instead of hanging it.
        val end = System.currentTimeMillis() + 20_000
        while (screen.get().supportFragmentManager.findFragmentById(R.id.content_fl) !is HomeMaterialNewFragment) {
            assertTrue("no home tab", System.currentTimeMillis() < end)
            main.idleFor(20, TimeUnit.MILLISECONDS)
        }
        // Two more seconds of looper time let posts delayed past the home tab's arrival run before
        // the checks read their effects.
        main.idleFor(2, TimeUnit.SECONDS)
        return screen
    }

    /**
     * The first added DialogFragment other than the home fragment, or null when no dialog is up.
     */
    private fun guide(screen: MainActivity) =
        screen.supportFragmentManager.fragments.firstOrNull { it is DialogFragment && it.isAdded && it !is HomeMaterialNewFragment }

    @Test
    fun unpaidUserIsRemindedOfTheSubscriptionAndLeavesWithTwoBacks() {
        val screen = open().get()
        // With no reminder preferences stored, this open starts SubcriptionActivity and records
        // one showing.
        assertEquals(SubcriptionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(1, SharedPrefUtils.getInt("sp_show_count", 0))

        // The first back only shows the press-again toast; the second finishes the activity.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        assertEquals(app.getString(R.string.str_press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun reminderWaitsAnHourOnTheFirstDayThenTheNotificationGuideShowsOnceADay() {
        val now = System.currentTimeMillis()
        // reminded 10 minutes ago on the first day; notifications off; first open 4 days ago
        SharedPrefUtils.put("sp_show_sub_time", "${now - 600_000}")
        SharedPrefUtils.put("sp_show_count", 1)
        SharedPrefUtils.put("sp_first_init_time", now)
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        SharedPrefUtils.put("sp_first_record_time", now - 4 * day)

        // shown 4 and 2 days ago: the guide shows again today, once
        SharedPrefUtils.put("sp_record_day", "${now - 4 * day},${now - 2 * day}")
        val first = open().get()
        // Reminded 10 minutes earlier on the first day, so no screen starts, while the guide
        // dialog carries the notification text.
        assertNull(shadowOf(first).nextStartedActivity)
        assertEquals(app.getString(R.string.guide_notification_contente),
            guide(first)?.view?.findViewById<TextView>(gs.template.util.R.id.tv_content)?.text?.toString())

        // shown 4 days ago and just now: not again today
        val second = open().get()
        // The guide was recorded today by the first open, and a count still at 1 shows the
        // reminder stayed off on both opens.
        assertNull(guide(second))
        assertEquals(1, SharedPrefUtils.getInt("sp_show_count", 0))
    }
}
