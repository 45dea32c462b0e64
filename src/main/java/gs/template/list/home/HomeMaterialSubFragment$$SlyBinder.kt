package gs.template.list.home

import android.os.Message
import gs.template.common.calendar.ApplicationWillExit
import gs.template.edit.videoeditor.event.MemoryShowEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Delivers the exit request and the memory line to a HomeMaterialSubFragment's @MessageBinding methods on the main thread. */
class `HomeMaterialSubFragment$$SlyBinder`(fragment: HomeMaterialSubFragment, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(fragment)

    override fun messages(): ArrayList<SlyBridge.IMessage> = arrayListOf(
        SlyBridge.IMessage(ApplicationWillExit::class.java, true, false, 0L),
        SlyBridge.IMessage(MemoryShowEvent::class.java, true, false, 0L)
    )

    override fun handlerMessage(message: Message) {
        val fragment = target.get() ?: return
        when (val obj = message.obj) {
            is ApplicationWillExit -> fragment.applicationWillExit(obj)
            is MemoryShowEvent -> fragment.onShowMemoryEvent(obj)
        }
    }
}
