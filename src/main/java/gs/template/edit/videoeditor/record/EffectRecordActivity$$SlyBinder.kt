/*
 * Hands camera-back and record-button events from the SlyBridge dispatcher to
 * EffectRecordActivity: messages() names the two event classes to deliver, and handlerMessage()
 * passes each matching message object to the activity's onRecordButtonClick. The activity is held
 * only weakly, so a message that arrives after it is collected is dropped.
 */
package gs.template.edit.videoeditor.record

import android.os.Message
import gs.template.edit.videoeditor.event.CameraBackEvent
import gs.template.edit.videoeditor.event.ClickRecordButtonEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference
import java.util.ArrayList

internal class `EffectRecordActivity$$SlyBinder`(activity: EffectRecordActivity, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target: WeakReference<EffectRecordActivity>

    init {
        target = WeakReference(activity)
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val result = ArrayList<SlyBridge.IMessage>()
        result.add(SlyBridge.IMessage(CameraBackEvent::class.java, true, false, 0L))
        result.add(SlyBridge.IMessage(ClickRecordButtonEvent::class.java, true, false, 0L))
        return result
    }

    override fun handlerMessage(message: Message) {
        val activity = target.get() ?: return
        if (message.obj is CameraBackEvent) {
            // A camera-back event also goes to onRecordButtonClick, not to a separate back
            // handler.
            activity.onRecordButtonClick(message.obj as CameraBackEvent)
        }
        if (message.obj is ClickRecordButtonEvent) {
            activity.onRecordButtonClick(message.obj as ClickRecordButtonEvent)
        }
    }
}
