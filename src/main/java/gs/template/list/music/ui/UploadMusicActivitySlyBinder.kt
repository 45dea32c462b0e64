/*
 * Connects Sly to UploadMusicActivity. It registers the clip response event type and forwards each
 * matching message to onMusicClipResponse.
 */
package gs.template.list.music.ui

import android.os.Message
import java.lang.ref.WeakReference
import gs.template.list.music.event.IMusicStoreClient_onMusicClipResponse_EventArgs
import tv.athena.core.sly.SlyBridge

class `UploadMusicActivity$$SlyBinder` internal constructor(activity: UploadMusicActivity, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * The activity is held weakly so the binder does not keep a finished activity alive. Once the
     * activity is collected, handlerMessage drops incoming messages.
     */
    private val target: WeakReference<UploadMusicActivity>

    init {
        this.target = WeakReference(activity)
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val iMessages = ArrayList<SlyBridge.IMessage>()
        iMessages.add(SlyBridge.IMessage(IMusicStoreClient_onMusicClipResponse_EventArgs::class.java, true, false, 0L))
        return iMessages
    }

    override fun handlerMessage(message: Message) {
        val activity = target.get() ?: return
        if (message.obj is IMusicStoreClient_onMusicClipResponse_EventArgs) {
            activity.onMusicClipResponse(message.obj as IMusicStoreClient_onMusicClipResponse_EventArgs)
        }
    }
}
