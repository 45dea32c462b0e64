/*
 * Tests the Sly event bus with a hand-written binder. subscribe finds Receiver$$SlyBinder, whose
 * messages list names each event type and the thread it is delivered on, and handlerMessage
 * dispatches each Message's obj to the receiver. The test checks delivery on the IO thread and the
 * main thread, a duplicate subscription, and that nothing arrives after unSubscribe.
 */
package tv.athena.core.sly

import android.os.Looper
import android.os.Message
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.annotation.MessageBinding
import java.lang.ref.WeakReference

class UiEvent(val text: String)
class IoEvent(val text: String)

class Receiver {
    val got = ArrayList<String>()
    var uiThread: Thread? = null
    var ioThread: Thread? = null
    /**
     * Lets the test wait for the IO-thread delivery, which idling the main looper cannot drive.
     */
    val ioLatch = CountDownLatch(1)

    @MessageBinding
    fun onUi(event: UiEvent) {
        uiThread = Thread.currentThread()
        got.add(event.text)
    }

    @MessageBinding
    fun onIo(event: IoEvent) {
        ioThread = Thread.currentThread()
        got.add(event.text)
        ioLatch.countDown()
    }
}

/** Written as the generated binders of the tree are: a weak target, one IMessage per bound event. */
class `Receiver$$SlyBinder`(target: Receiver, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(target)

    /**
     * The boolean after the class picks the thread: true delivers on the main looper, false on the
     * bus's IO thread, as the thread assertions in the test expect.
     */
    override fun messages() = arrayListOf(
        SlyBridge.IMessage(UiEvent::class.java, true, false, 0L),
        SlyBridge.IMessage(IoEvent::class.java, false, false, 0L)
    )

    override fun handlerMessage(message: Message) {
        // Only a weak reference is held; once the receiver is collected, messages are dropped.
        val receiver = target.get() ?: return
        when (val obj = message.obj) {
            is UiEvent -> receiver.onUi(obj)
            is IoEvent -> receiver.onIo(obj)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class SlyTest {

    @Test
    fun deliversEachMessageOnTheThreadItsBindingAsks() {
        val receiver = Receiver()
        assertTrue(Sly.subscribe(receiver))
        // Subscribing the same object again returns false.
        assertFalse(Sly.subscribe(receiver))

        Sly.postMessage(IoEvent("io"))
        assertTrue(receiver.ioLatch.await(5, TimeUnit.SECONDS))
        assertEquals("SlyBridgeIOThread", receiver.ioThread!!.name)

        Sly.postMessage(UiEvent("ui"))
        // The UiEvent is only queued on the main looper, so it is not in the list until the looper
        // is idled.
        assertEquals(listOf("io"), receiver.got)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("io", "ui"), receiver.got)
        assertEquals(Looper.getMainLooper().thread, receiver.uiThread)

        assertTrue(Sly.unSubscribe(receiver))
        Sly.postMessage(UiEvent("late"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("io", "ui"), receiver.got)
    }

    @Test
    fun objectWithoutBindingIsNotSubscribed() {
        // Any has no binder class, so subscribe reports false.
        assertFalse(Sly.subscribe(Any()))
    }
}
