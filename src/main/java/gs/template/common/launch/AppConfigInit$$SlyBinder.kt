/*
 * Forwards each ConfigChangedEvent that SlyBridge delivers to AppConfigInit.onRefreshConfigEvent;
 * messages() names the event to subscribe to, and handlerMessage() dispatches it.
 */
package gs.template.common.launch

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.config.manager.callback.ConfigChangedEvent
import tv.athena.core.sly.SlyBridge

class `AppConfigInit$$SlyBinder`(init: AppConfigInit, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(init)

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        return ArrayList<SlyBridge.IMessage>().apply {
            add(SlyBridge.IMessage(ConfigChangedEvent::class.java, true, false, 0))
        }
    }

    override fun handlerMessage(message: Message) {
        // The init is held only weakly, so once it has been collected each message is dropped here
        // rather than keeping it alive.
        val init = target.get() ?: return
        when (val messageObj = message?.obj) {
            is ConfigChangedEvent -> {
                init.onRefreshConfigEvent(messageObj)
            }
        }
    }

}
