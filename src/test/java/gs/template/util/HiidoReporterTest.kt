package gs.template.util

import com.yy.hiidostatis.api.HiidoSDK
import gs.template.util.hiido.HiidoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HiidoReporterTest {

    private fun newEvents(before: Int) = HiidoSDK.instance().recordedEvents().drop(before).filter { it.startsWith("times ") }

    @Test
    fun reportsEventsWithNumberedKeysAndTimedIntervals() {
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        val before = HiidoSDK.instance().recordedEvents().size

        HiidoReporter.report("20000", "0004", "a", "b")
        HiidoReporter.report("10003", "0001")
        // Without a start there is no interval to report.
        assertEquals(0L, HiidoReporter.reportTimeInterval("30000", "0001", "cost"))
        HiidoReporter.startCountTime("30000", "0002")
        val cost = HiidoReporter.reportTimeInterval("30000", "0002", "cost", mapOf("k" to "v"))
        assertTrue(cost >= 0)
        // Each start feeds one report only; the forced form reports 0 then.
        assertEquals(0L, HiidoReporter.reportTimeIntervalForce("30000", "0002", "cost"))

        assertEquals(listOf(
            "times 20000/0004 uid=0 {key1=a, key2=b}",
            "times 10003/0001 uid=0",
            "times 30000/0002 uid=0 {k=v, cost=$cost}",
            "times 30000/0002 uid=0 {cost=0}"), newEvents(before))

        // The device id is made once and kept; its last digit is hex (AppConfigInit parses it).
        val id = HiidoManager.getHiidoId()
        assertEquals(id, HiidoManager.getHiidoId())
        assertTrue(id.matches(Regex("[0-9a-f]{32}")))
    }
}
