package gs.template.util.share

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.core.sly.SlyBridge.IMessage
import tv.athena.core.sly.SlyBridge.IMessageHandler

internal class `NetWorkLevelCache$$SlyBinder` constructor(
    cache: NetWorkLevelCache,
    private val messageDispatcher: SlyBridge
) : IMessageHandler {
    /**
     * The cache is held weakly, so this binder does not keep it alive. Messages that arrive after
     * it is gone are dropped.
     */
    private val target = WeakReference<NetWorkLevelCache>(cache)

    override fun messages(): ArrayList<IMessage> {
        val list = arrayListOf<IMessage>()
        list.add(IMessage(NetWorkEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message) {
        val binder = target.get() ?: return
        val data = message.obj
        // Only NetWorkEvent payloads are forwarded. Other objects are ignored.
        when (data) {
            is NetWorkEvent -> binder.onNetworkEvent(data)
        }
    }
}
