/*
 * Routes Sly messages to LocalMusicSelectFragment. messages() declares the three event types it
 * handles, and handlerMessage dispatches on the runtime type of message.obj to the matching
 * @MessageBinding method. The fragment is held through a WeakReference, so this binder does not
 * keep it alive.
 */
package gs.template.list.music.ui

import android.os.Message
import gs.template.list.music.event.LocalMusicListEvent
import gs.template.list.music.event.MusicInfoStateEvent
import gs.template.list.music.event.MusicPlayStateEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `LocalMusicSelectFragment$$SlyBinder`(fragment: LocalMusicSelectFragment, messageDispatcher: SlyBridge): SlyBridge.IMessageHandler {
    private var messageDispatcher: SlyBridge? = null
    private val target: WeakReference<LocalMusicSelectFragment>

    init {
        this.target = WeakReference(fragment)
        this.messageDispatcher = messageDispatcher
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val msgs = ArrayList<SlyBridge.IMessage>()
        msgs.add(SlyBridge.IMessage(MusicInfoStateEvent::class.java, false, true, 0))
        msgs.add(SlyBridge.IMessage(LocalMusicListEvent::class.java, true, false, 0))
        msgs.add(SlyBridge.IMessage(MusicPlayStateEvent::class.java, true, false, 0))
        return msgs
    }

    override fun handlerMessage(message: Message) {
        // Drops the message silently once the fragment has been garbage collected.
        val temp = target.get() ?: return
        if (message.obj is MusicInfoStateEvent) {
            temp.refreshMusicInfoState(message.obj as MusicInfoStateEvent)
        }
        if (message.obj is LocalMusicListEvent) {
            temp.onRequestLocalMusicList(message.obj as LocalMusicListEvent)
        }
        if (message.obj is MusicPlayStateEvent) {
            temp.resetMusicPlayState(message.obj as MusicPlayStateEvent)
        }
    }
}
