/*
 * A process-wide message bus. Observers with public @MessageBinding methods are wrapped in binder
 * objects, one per declaring class, which are loaded by name and report the message classes they
 * accept and how each should be delivered. sendMessage looks up handlers by the message's exact
 * runtime class, then either calls them at once or posts them, optionally delayed, to the main
 * looper or a dedicated background thread. mMessageCenter is guarded by a fair read-write lock.
 * mSlyCenter keeps each observer's binders so unSubscribe can unregister them.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import tv.athena.annotation.MessageBinding
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

object SlyBridge : Handler.Callback {
    private val mIoThread = HandlerThread("SlyBridgeIOThread")
    private val mMainHandler = Handler(Looper.getMainLooper(), this)
    private val mMessageCenter: ConcurrentHashMap<Class<*>, HashMap<IMessageHandler, IMessage>> =
        ConcurrentHashMap()
    private val mSlyCenter: ConcurrentHashMap<Any, ArrayList<IMessageHandler>> =
        ConcurrentHashMap()
    private val mLock: ReentrantReadWriteLock = ReentrantReadWriteLock(true)

    private var mIoHandler: Handler

    /**
     * The thread must be started before its looper is read, since HandlerThread only provides a
     * looper once it is running.
     */
    init {
        mIoThread.start()
        mIoHandler = Handler(mIoThread.looper, this)
    }

    /**
     * Delivery settings for one event class: sync runs the handler on the sender's thread,
     * mainThread picks the main looper over the IO thread, and delay is in milliseconds.
     */
    class IMessage(
        var event: Class<*>, var mainThread: Boolean, var sync: Boolean,
        var delay: Long
    ) {

    }

    fun sendMessage(message: Any) {
        mLock.readLock().lock()
        try {
        // Lookup uses the exact class, so a subclass instance does not reach handlers bound to its
        // superclass, and an unbound class does nothing.
        mMessageCenter[message::class.java]?.apply {
            this.entries.forEach {
                val sync = it.value.sync
                val mainThread = it.value.mainThread
                val delay = it.value.delay
                val msg = Message()
                msg.obj = message
                // sync overrides mainThread and delay, and the handler runs while the read lock is
                // held, so it must not subscribe or unsubscribe.
                if (sync) {
                    it.key.handlerMessage(msg)
                } else {
                    if (mainThread) {
                        val mainMsg =
                            Message.obtain(mMainHandler) {
                                it.key.handlerMessage(msg)
                            }
                        // A delay of 0 or less posts immediately; with delay 500 the handler runs
                        // about 500 ms later on the main thread.
                        if (delay > 0) {
                            mMainHandler.sendMessageDelayed(mainMsg, delay)
                        } else {
                            mMainHandler.sendMessage(mainMsg)
                        }
                    } else {
                        val ioMsg = Message.obtain(mIoHandler) {
                            it.key.handlerMessage(msg)
                        }
                        if (delay > 0) {
                            mIoHandler.sendMessageDelayed(ioMsg, delay)
                        } else {
                            mIoHandler.sendMessage(ioMsg)
                        }
                    }
                }
            }
        }
        } finally {
            mLock.readLock().unlock()
        }
    }

    private fun register(messageHandler: IMessageHandler) {
        mLock.writeLock().lock()
        // Each handler is keyed by identity in the per-event map. If it lists the same event
        // twice, only the last IMessage is kept.
        messageHandler.messages().forEach {
            var map = mMessageCenter[it.event]
            if (map == null) {
                map = HashMap()
            }
            map[messageHandler] = it
            mMessageCenter[it.event] = map
        }
        mLock.writeLock().unlock()
    }

    /**
     * Emptied per-event maps are left in mMessageCenter.
     */
    private fun unregister(messageHandler: IMessageHandler) {
        mLock.writeLock().lock()
        messageHandler.messages().forEach {
            val map = mMessageCenter[it.event]
            if (map != null) {
                map.remove(messageHandler)
            }
        }
        mLock.writeLock().unlock()
    }

    interface IMessageHandler {
        fun messages(): ArrayList<IMessage>
        fun handlerMessage(message: Message)
    }

    /**
     * getMethods only sees public methods, including inherited ones.
     */
    private fun existMessageBinding(observer: Any): Boolean {
        observer::class.java.methods.forEach {
            if (it.getAnnotation(MessageBinding::class.java) != null) return true
        }
        return false
    }

    /**
     * Returns false if the observer is already subscribed, has no bound methods, or a binder
     * cannot be built. Each distinct declaring class gets its own binder, built through its
     * (declaringClass, SlyBridge) constructor.
     */
    fun subscribe(observer: Any): Boolean {
        if (mSlyCenter[observer] == null && existMessageBinding(observer)) {
            val v = observer::class.java.methods.filter {
                it.getAnnotation(MessageBinding::class.java) != null
            }.map {
                it.declaringClass.name
            }.distinct()
            v.forEach {
                try {
                    // Each declaring class has a generated "$$SlyBinder" companion class
                    val clazz =
                        Class.forName("$it\$\$SlyBinder")
                    val constructor =
                        clazz.getDeclaredConstructor(Class.forName(it), SlyBridge::class.java)
                    constructor.isAccessible = true
                    val vd = constructor.newInstance(observer, this) as? IMessageHandler
                    if (vd != null) {
                        synchronized(observer) {
                            var list = mSlyCenter[observer]
                            if (list == null) {
                                list = ArrayList()
                            }
                            list.add(vd)
                            mSlyCenter[observer] = list
                        }
                        register(vd)
                    } else {
                        return false
                    }
                } catch (e: Exception) {
                    Log.e("SlyBridge", observer.toString() + " subscribe sly fail, the reason is " + e.message)
                    return false
                }
            }
            return true
        } else {
            return false
        }
    }

    fun unSubscribe(observer: Any): Boolean {
        if (mSlyCenter[observer] != null) {
            // remove returns the list once, so concurrent calls unregister it at most once.
            mSlyCenter.remove(observer)?.let {
                synchronized(observer) {
                    it.forEach {
                        unregister(it)
                    }
                    it.clear()
                }
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Posted messages carry a Runnable, which Handler runs instead of this callback. Anything else
     * that arrives here is consumed without action.
     */
    override fun handleMessage(msg: Message): Boolean {
        return true
    }
}
