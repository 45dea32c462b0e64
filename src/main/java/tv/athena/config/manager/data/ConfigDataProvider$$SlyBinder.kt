/*
 * Sly handler that binds ConfigDataProvider to RefreshConfigEvent, which RefreshConfigReceiver
 * posts when the refresh alarm fires.
 */
package tv.athena.config.manager.data

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.SlyBridge

/**
 * Delivers RefreshConfigEvent to ConfigDataProvider.onRefreshConfigEvent on the main thread.
 */
class `ConfigDataProvider$$SlyBinder`(target: ConfigDataProvider, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * The provider is held weakly, so the binder does not keep it alive.
     */
    private val target = WeakReference(target)

    override fun messages(): ArrayList<SlyBridge.IMessage> =
        arrayListOf(SlyBridge.IMessage(RefreshConfigEvent::class.java, true, false, 0L))

    override fun handlerMessage(message: Message) {
        // Once the provider has been collected, refresh messages are ignored.
        val provider = target.get() ?: return
        (message.obj as? RefreshConfigEvent)?.let { provider.onRefreshConfigEvent(it) }
    }
}
