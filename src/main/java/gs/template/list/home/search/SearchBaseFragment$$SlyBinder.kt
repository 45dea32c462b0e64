/*
 * Connects a SearchBaseFragment to the SlyBridge message system by listing the two event classes
 * it accepts and forwarding each received message to the matching fragment handler. The fragment
 * is held weakly, so this binder does not keep it alive, and messages that arrive after the
 * fragment is collected are dropped.
 */
package gs.template.list.home.search

import android.os.Message

import tv.athena.core.sly.SlyBridge

import java.lang.ref.WeakReference

open class `SearchBaseFragment$$SlyBinder` internal constructor(
    fragment: SearchBaseFragment<*, *>,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    private val target: WeakReference<SearchBaseFragment<*, *>> = WeakReference(fragment)

    override fun messages(): ArrayList<SlyBridge.IMessage> =
        ArrayList<SlyBridge.IMessage>().apply {

            add(SlyBridge.IMessage(RefreshSearchUserRecommendRemoveEvent::class.java, true, false, 0L))

            add(SlyBridge.IMessage(RefreshSearchUserRecommendFollowStateEvent::class.java, true, false, 0L))
        }

    override fun handlerMessage(msg: Message) {
        // Returns without doing anything once the fragment has been garbage-collected.
        val fragment = target.get() ?: return
        val obj = msg.obj

        // The two checks are independent, and a payload that matches neither event type is
        // ignored.
        if (obj is RefreshSearchUserRecommendRemoveEvent) {
            fragment.freshUserRecommendRemoveState(obj)
        }

        if (obj is RefreshSearchUserRecommendFollowStateEvent) {
            fragment.freshUserRecommendFollowState(obj)
        }
    }
}
