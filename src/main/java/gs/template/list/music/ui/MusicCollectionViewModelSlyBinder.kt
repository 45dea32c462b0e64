/*
 * Routes Sly messages to a MusicCollectionViewModel by declaring interest in MusicCollectEvent and
 * forwarding each matching message object to onMusicCollectionEvent.
 */
package gs.template.list.music.ui

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

class `MusicCollectionViewModel$$SlyBinder`(model: MusicCollectionViewModel,private var messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler{




	private var target: WeakReference<MusicCollectionViewModel> = WeakReference(model)

	override fun messages(): ArrayList<SlyBridge.IMessage> = ArrayList<SlyBridge.IMessage>()


        .also {
            it.add(SlyBridge.IMessage(MusicCollectEvent::class.java, true, false, 0L))
        }

	override fun handlerMessage(message: Message) {
	   // The model is held weakly, so once it has been collected, messages are silently dropped.
	   val model = target.get() ?: return

		val obj = message.obj
		if(obj is MusicCollectEvent){
			model.onMusicCollectionEvent(obj)
		}
	}
}
