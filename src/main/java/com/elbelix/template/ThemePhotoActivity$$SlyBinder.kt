/*
 * Passes ResourceSelectorUpdateItemEvent messages from SlyBridge to ThemePhotoActivity and holds
 * the activity only weakly.
 */
package com.elbelix.template

import android.os.Message
import gs.template.edit.resourceselector.resource.ResourceSelectorUpdateItemEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/**
 * Sly binder of ThemePhotoActivity: hands ResourceSelectorUpdateItemEvent to its
 * onReourceSelectorUpdateItemEvent on the main thread while the activity lives.
 */
class `ThemePhotoActivity$$SlyBinder` internal constructor(activity: ThemePhotoActivity, messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * Because the reference is weak, the binder never keeps a finished activity alive.
     */
    private val target = WeakReference(activity)

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        // Only this one event class is subscribed.
        return arrayListOf(SlyBridge.IMessage(ResourceSelectorUpdateItemEvent::class.java, true, false, 0L))
    }

    override fun handlerMessage(message: Message) {
        // Once the activity has been collected, incoming messages are dropped silently.
        val activity = target.get() ?: return
        // A message whose payload is of any other type is ignored.
        if (message.obj is ResourceSelectorUpdateItemEvent) {
            activity.onReourceSelectorUpdateItemEvent(message.obj as ResourceSelectorUpdateItemEvent)
        }
    }
}
