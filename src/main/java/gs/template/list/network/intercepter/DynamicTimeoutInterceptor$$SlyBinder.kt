/*
 * Connects DynamicTimeoutInterceptor to the SlyBridge message bus. messages() declares interest in
 * NetWorkEvent, and handlerMessage forwards each such event to onNetworkChanged.
 */
package gs.template.list.network.intercepter

import android.os.Message
import gs.template.util.share.NetWorkEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference
import java.util.ArrayList

class `DynamicTimeoutInterceptor$$SlyBinder`(
    interceptor: DynamicTimeoutInterceptor,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {


    /**
     * Held weakly, so once the interceptor is collected, incoming messages are silently dropped.
     */
    private val target: WeakReference<DynamicTimeoutInterceptor> = WeakReference(interceptor)

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages = ArrayList<SlyBridge.IMessage>()
        messages.add(SlyBridge.IMessage(NetWorkEvent::class.java, false, false, 0L))
        return messages
    }

    override fun handlerMessage(message: Message) {
        val targetSly = target.get() ?: return
        if (message.obj is NetWorkEvent) {
            targetSly.onNetworkChanged(message.obj as NetWorkEvent)
        }
    }
}
