/*
 * Routes EnterMaterialEdit messages from SlyBridge to MainActivity.handleEnterMaterialEdit,
 * declaring that single message type in messages().
 */
package gs.template.common

import android.os.Message
import gs.template.common.event.EnterMaterialEdit
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `MainActivity$$SlyBinder`(
    activity: MainActivity,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    private val target: WeakReference<MainActivity> = WeakReference(activity)
    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages = ArrayList<SlyBridge.IMessage>()
        messages.add(SlyBridge.IMessage(EnterMaterialEdit::class.java, true, false, 0L))
        return messages
    }

    override fun handlerMessage(msg: Message) {
        // The activity is held weakly, and messages arriving after it is collected are dropped.
        val activity: MainActivity = this.target.get() ?: return
        when (msg.obj) {
            is EnterMaterialEdit -> activity.handleEnterMaterialEdit(msg.obj as EnterMaterialEdit)
        }

    }

}
