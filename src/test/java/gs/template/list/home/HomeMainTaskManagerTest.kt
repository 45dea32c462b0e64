package gs.template.list.home

import com.yy.hiidostatis.api.HiidoSDK
import gs.template.edit.videoeditor.pojo.ReportInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H6: template exposure - a template on screen is reported once, again only after it left the screen. */
@RunWith(RobolectricTestRunner::class)
class HomeMainTaskManagerTest {
    private fun onScreen(vararg keys: String) = HashMap<String, ReportInfo>().apply { keys.forEach { put(it, ReportInfo()) } }

    /** The reports of these batches (their ReportInfo carry no event id); other parts of the app report too. */
    private fun exposures() = HiidoSDK.instance().recordedEvents().count { it.startsWith("times null/null") }

    @Test
    fun reportsEachTemplateOnceWhileItStaysOnScreen() {
        val before = exposures()
        val manager = HomeMainTaskManager.getInstance()
        manager.reportEvents(onScreen("a", "b"))
        manager.reportEvents(onScreen("a", "b", "c"))
        manager.reportEvents(onScreen("c"))
        manager.reportEvents(onScreen("a", "c"))
        manager.reportEvents(onScreen("a", "c", "d"))
        ListTestEnv.waitFor("reports") { exposures() >= before + 5 }
        // a, b, c, a again (it had left the screen), d: batches are handled in order, so d is the last report
        assertEquals(before + 5, exposures())
    }
}
