package gs.template.list.edit

import android.os.Message

import gs.template.edit.resourceselector.resource.ResourceItem

import java.lang.ref.WeakReference

import tv.athena.core.sly.if_

/**
 * 关于视频编辑sly事件的绑定
 */
class `MaterialEditBaseActivity$$SlyBinder` internal constructor(activity:MaterialEditBaseActivity,
                                        messageDispatcher:if_)
    : if_.if__2 {

    /**
     * Weak so a pending message cannot keep a finished activity alive; messages arriving after it
     * is gone are dropped.
     */
    private var target = WeakReference<MaterialEditBaseActivity>(activity)
    private var messageDispatcher = messageDispatcher

    /**
     * Registers for ResourceItem messages only.
     */
    override fun messages(): ArrayList<if_.do_> {
        val messages = arrayListOf<if_.do_>()
        messages.add(
            if_.do_(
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
