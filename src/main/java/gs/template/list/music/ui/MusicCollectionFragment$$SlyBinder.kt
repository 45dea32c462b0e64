/*
 * Connects a MusicCollectionFragment to the SlyBridge message bus: messages() registers the single
 * reset-play-state event type, and handlerMessage() passes each matching payload to the fragment's
 * tryStopAllMusic.
 */
package gs.template.list.music.ui

import android.os.Message
import gs.template.list.music.event.IMusicStoreClient_resetMusicPlayState_EventArgs
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `MusicCollectionFragment$$SlyBinder` internal constructor(gsFragment: MusicCollectionFragment, private val messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {

    /**
     * Held weakly so the binder does not keep a destroyed fragment alive; once it is collected,
     * handlerMessage drops every message.
     */
    private val target: WeakReference<MusicCollectionFragment> = WeakReference(gsFragment)

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages = ArrayList<SlyBridge.IMessage>()
        messages.add(SlyBridge.IMessage(IMusicStoreClient_resetMusicPlayState_EventArgs::class.java, true, false, 0))

        return messages
    }

    override fun handlerMessage(message: Message) {
        val fragment = target.get() ?: return
        val messageObj = message.obj
        if (messageObj is IMusicStoreClient_resetMusicPlayState_EventArgs) {
            fragment.tryStopAllMusic(messageObj)
        }
    }
}
