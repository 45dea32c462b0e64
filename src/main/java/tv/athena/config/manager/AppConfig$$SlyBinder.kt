/*
 * Sly handler that binds AppConfig to ConfigChangedEvent. It holds AppConfig with a strong
 * reference for as long as the binder lives.
 */
package tv.athena.config.manager

import android.os.Message
import tv.athena.config.manager.callback.ConfigChangedEvent
import tv.athena.core.sly.SlyBridge

/**
 * Delivers ConfigChangedEvent to AppConfig.onRefreshConfigEvent on the main thread.
 */
class `AppConfig$$SlyBinder`(private val target: AppConfig, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    override fun messages(): ArrayList<SlyBridge.IMessage> =
        arrayListOf(SlyBridge.IMessage(ConfigChangedEvent::class.java, true, false, 0L))

    /**
     * A message whose obj is not a ConfigChangedEvent is dropped without calling AppConfig.
     */
    override fun handlerMessage(message: Message) {
        (message.obj as? ConfigChangedEvent)?.let { target.onRefreshConfigEvent(it) }
    }
}
