/*
 * Checks that a CoroutinesTask runs its block away from the main thread and delivers its result,
 * or the exception the block throws, to the callback on the main thread. Each test records values
 * inside its callbacks, calls run, then uses deliver to pump Robolectric's paused main looper
 * until a callback has filled in its value.
 */
package tv.athena.util.taskexecutor

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedLooper

@RunWith(RobolectricTestRunner::class)
class CoroutinesTaskTest {

    private val main = Looper.getMainLooper()

    /** Waits (bounded) for the task to post its delivery to the main looper, then runs it. */
    private fun deliver(done: () -> Boolean) {
        // After five seconds deliver just returns, so a callback that never fires shows up as a
        // failed assertion on a null value.
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            (shadowOf(main) as ShadowPausedLooper).poll(100)
            shadowOf(main).idle()
        }
    }

    @Test
    fun resultComputedInBackgroundIsDeliveredOnMainThread() {
        var workThread: Thread? = null
        var result: Int? = null
        var resultThread: Thread? = null
        heavy {
            workThread = Thread.currentThread()
            (1..10).sum()
        }.onResponse {
            result = it
            resultThread = Thread.currentThread()
        }.run()
        deliver { result != null }
        // The heavy block sums 1 through 10, which gives 55.
        assertEquals(55, result)
        assertEquals(main.thread, resultThread)
        assertNotEquals(main.thread, workThread)
    }

    @Test
    fun errorIsDeliveredOnMainThread() {
        var error: Throwable? = null
        var errorThread: Thread? = null
        CoroutinesTask<Int> { throw IllegalArgumentException("bad input") }
            .onError {
                error = it
                errorThread = Thread.currentThread()
            }.run()
        deliver { error != null }
        assertEquals("bad input", error!!.message)
        assertEquals(main.thread, errorThread)
    }
}
