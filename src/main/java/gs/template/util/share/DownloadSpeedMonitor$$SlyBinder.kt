/*
 * Adapts DownloadSpeedMonitor to SlyBridge's message handler interface: it declares NetWorkEvent
 * as its one message type and passes each Message carrying a NetWorkEvent to onNetworkChanged.
 */
package gs.template.util.share

import android.os.Message
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `DownloadSpeedMonitor$$SlyBinder` internal constructor(target: DownloadSpeedMonitor, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * The monitor is held weakly; once it has been collected, handlerMessage returns without
     * acting.
     */
    private var target: WeakReference<DownloadSpeedMonitor> = WeakReference(target)

    private var messageDispatcher: SlyBridge

    init {
        this.messageDispatcher = messageDispatcher
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val iMessageList = ArrayList<SlyBridge.IMessage>()
        iMessageList.add(SlyBridge.IMessage(NetWorkEvent::class.java, true, false, 0L))
        return iMessageList
    }

    override fun handlerMessage(message: Message) {
        val targetObj = target.get()
        if (targetObj == null) return
        if (message.obj is NetWorkEvent) {
            targetObj.onNetworkChanged(message.obj as NetWorkEvent)
        }
    }
}
