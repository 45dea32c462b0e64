package gs.template.common.appsflyer

import com.appsflyer.AppsFlyerLib
import mt.service.billing.IAppsFlyerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.Axis
import tv.athena.util.pref.CommonPref

/**
 * The marketing reports of the main screen's opens (IAppsFlyerService as the app registers it):
 * the first open reports day 1 once; an open on the day after the first reports day 2 once.
 */
@RunWith(RobolectricTestRunner::class)
class AppsFlyerServiceTest {

    private fun count(events: List<String>, name: String) = events.count { it.startsWith("event $name ") }

    @Test
    fun dayOneAndDayTwoOpensAreReportedOnce() {
        val pref = CommonPref.instance()
        // a fresh install (the preferences outlive one test in this JVM)
        listOf("ACCURATE_APP_LAUNCH_TIME_OF_THIS_ROUND", AppsFlyerServiceImpl.ACCURATE_APP_DAY2_OPEN_MAIN,
            AppsFlyerServiceImpl.ACCURATE_APP_LAUNCH_TIMESTAMP_OF_FIRST).forEach { pref.remove(it) }
        val service = Axis.getService(IAppsFlyerService::class.java)!!
        val before = AppsFlyerLib.getInstance().recordedEvents().size

        service.openMainPage()
        service.openMainPage()
        // the first open was yesterday
        pref.putLong(AppsFlyerServiceImpl.ACCURATE_APP_LAUNCH_TIMESTAMP_OF_FIRST, System.currentTimeMillis() - 24 * 3600_000L)
        service.openMainPage()
        service.openMainPage()

        val events = AppsFlyerLib.getInstance().recordedEvents().drop(before)
        assertEquals(1, count(events, "day1_open_main_page"))
        assertEquals(1, count(events, "day2_open_main_page"))
    }
}
