/*
 * Connects HomeStickyDialog to Sly dispatch. messages() declares the two event classes it accepts,
 * and handlerMessage forwards each message to the matching annotated method. The dialog is held
 * only through a WeakReference, so messages that arrive after it has been collected are dropped.
 */
package gs.template.edit.videoeditor.dialog.popupwindow

import android.os.Message
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `HomeStickyDialog$$SlyBinder`(hsd: HomeStickyDialog, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference<HomeStickyDialog>(hsd)

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        var messages = ArrayList<SlyBridge.IMessage>()
        messages.add(SlyBridge.IMessage(HomeStickyDialogEvent::class.java,true,false, 0))
        messages.add(SlyBridge.IMessage(HomeStickyDialogPageEvent::class.java, true, false, 0))
        return messages
    }

    override fun handlerMessage(message: Message) {
        target.get()?.apply {
            message.run {
                // Message objects of any other type are ignored.
                when(message.obj){
                    is HomeStickyDialogEvent->onHomeStickyDialogEvent(this.obj as HomeStickyDialogEvent)
                    is HomeStickyDialogPageEvent->onHomeStickyDialogPageEvent(this.obj as HomeStickyDialogPageEvent)
                }
            }
        }
    }

}
