/*
 * Registers with the Sly bridge as a handler for NetWorkEvent messages and forwards each one to
 * DynamicTimeoutInterceptor.onNetworkChanged. The interceptor is held through a WeakReference, so
 * this binder does not keep it reachable.
 */
package gs.template.common.network.intercepter

import android.os.Message
import gs.template.util.share.NetWorkEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `DynamicTimeoutInterceptor$$SlyBinder`(interceptor: DynamicTimeoutInterceptor, dispatcher:SlyBridge) : SlyBridge.IMessageHandler {
    private var messageDispatcher = dispatcher
    private var target :WeakReference<DynamicTimeoutInterceptor> = WeakReference(interceptor)

    override fun messages(): java.util.ArrayList<SlyBridge.IMessage> {
        var list = java.util.ArrayList<SlyBridge.IMessage>()
        list.add(SlyBridge.IMessage(NetWorkEvent::class.java,false,false,0))
        return list
    }

    override fun handlerMessage(message: Message) {
        // If the interceptor has been collected, the message is dropped without any effect.
        var interceptor = target.get() ?: return
        // Messages whose payload is not a NetWorkEvent fall through the when and are ignored.
        when(message!!.obj){
            is NetWorkEvent-> interceptor.onNetworkChanged(message.obj as NetWorkEvent)
        }
    }
}
