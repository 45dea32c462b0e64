/*
 * Forwards SlyBridge messages to a MusicStoreActivity: messages() lists the two event classes to
 * deliver, and handlerMessage() checks the payload's type and calls onMusicNavClick or
 * onMusicClipResponse.
 */
package gs.template.list.music.ui

import android.os.Message
import gs.template.list.music.event.IMusicStoreClient_onMusicClipResponse_EventArgs
import gs.template.list.music.event.MusicNavClickEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `MusicStoreActivity$$SlyBinder`(activity: MusicStoreActivity, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(activity)

    override fun messages(): ArrayList<SlyBridge.IMessage> = arrayListOf(
            SlyBridge.IMessage(MusicNavClickEvent::class.java, true, false, 0L),
            SlyBridge.IMessage(IMusicStoreClient_onMusicClipResponse_EventArgs::class.java, true, false, 0L))

    override fun handlerMessage(message: Message) {
        // The activity is held weakly; once it has been collected, messages are dropped.
        val activity = target.get() ?: return
        val obj = message.obj
        // A payload of any other type calls neither method.
        if (obj is MusicNavClickEvent) {
            activity.onMusicNavClick(obj)
        }
        if (obj is IMusicStoreClient_onMusicClipResponse_EventArgs) {
            activity.onMusicClipResponse(obj)
        }
    }
}
