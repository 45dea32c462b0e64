/*
 * Routes MusicClipEvent messages to MusicStoreCoreImpl.onMusicClip. The core is held through a
 * WeakReference, so once it has been collected, messages are dropped without effect.
 */
package gs.template.list.music.service

import android.os.Message
import gs.template.list.music.event.MusicClipEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `MusicStoreCoreImpl$$SlyBinder`(core: MusicStoreCoreImpl, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(core)

    override fun messages(): ArrayList<SlyBridge.IMessage> =
            arrayListOf(SlyBridge.IMessage(MusicClipEvent::class.java, true, false, 0L))

    override fun handlerMessage(message: Message) {
        val core = target.get() ?: return
        val obj = message.obj
        // Only MusicClipEvent is handled; any other message object is ignored.
        if (obj is MusicClipEvent) {
            core.onMusicClip(obj)
        }
    }
}
