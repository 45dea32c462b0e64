package gs.template.list.edit

import android.os.Message

import gs.template.edit.resourceselector.resource.ResourceSelectorUpdateItemEvent as ResourceItem

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge

/**
 * 关于视频编辑sly事件的绑定
 */
class `MaterialEditBaseActivity$$SlyBinder` internal constructor(activity:MaterialEditBaseActivity,
                                        messageDispatcher:SlyBridge)
    : SlyBridge.IMessageHandler {

    /**
     * Weak so a pending message cannot keep a finished activity alive; messages arriving after it
     * is gone are dropped.
     */
    private var target = WeakReference<MaterialEditBaseActivity>(activity)
    private var messageDispatcher = messageDispatcher

    /**
     * Registers for ResourceItem messages only.
     */
    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages = arrayListOf<SlyBridge.IMessage>()
        messages.add(
            SlyBridge.IMessage(
                ResourceItem::class.java,
                true,
                false,
                0L
            )
        )
        return messages
    }

    override fun handlerMessage(message: Message) {
        val activity = target.get()?:return
        // Messages carrying any other obj are ignored.
        if(message.obj is ResourceItem){
            activity.onReourceSelectorUpdateItemEvent(message.obj as ResourceItem)
        }
    }
}
