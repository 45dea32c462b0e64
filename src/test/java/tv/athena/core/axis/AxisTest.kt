/*
 * Tests Axis service lookup. getService finds a binder class by its naming rule, builds the
 * service once through it and calls init on it, and returns null when no binder class exists. The
 * probe types here supply that interface, implementation and binder.
 */
package tv.athena.core.axis

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

interface IProbeService {
    fun answer(): Int
}

class ProbeService : IProbeService, AxisLifecycle {
    var inits = 0
    override fun init() {
        inits++
    }

    override fun answer() = 42
}

/** Found by AxisCenter through its name: the interface's name plus "$$AxisBinder". */
class `IProbeService$$AxisBinder` : AxisPointFactory<IProbeService> {
    override fun buildAxisPoint(clazz: Class<IProbeService>): IProbeService {
        // The count lives in a companion, so it is shared by the whole JVM; the assertion of 1
        // holds only if IProbeService is requested nowhere else first.
        builds++
        return ProbeService()
    }

    companion object {
        var builds = 0
    }
}

interface IUnboundService

@RunWith(RobolectricTestRunner::class)
class AxisTest {

    @Test
    fun getServiceBuildsThroughBinderOnceAndInitsIt() {
        val first = Axis.getService(IProbeService::class.java)!!
        val second = Axis.getService(IProbeService::class.java)!!
        // Both calls return the same instance: the first build is kept and reused.
        assertSame(first, second)
        assertEquals(42, first.answer())
        assertEquals(1, `IProbeService$$AxisBinder`.builds)
        assertEquals(1, (first as ProbeService).inits)
    }

    @Test
    fun serviceWithoutBinderIsNull() {
        assertNull(Axis.getService(IUnboundService::class.java))
    }
}
