/*
 * Subscribes to SearchRequestEvent through the SlyBridge and passes each one to
 * SearchMainFragment.search. The fragment is held by a WeakReference, so once it is collected,
 * incoming messages are dropped.
 */
package gs.template.list.home.search

import android.os.Message
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/** Delivers a search request to SearchMainFragment.search on the main thread. */
class `SearchMainFragment$$SlyBinder`(fragment: SearchMainFragment, private val bridge: SlyBridge) :
    SlyBridge.IMessageHandler {
    private val target = WeakReference(fragment)

    override fun messages(): ArrayList<SlyBridge.IMessage> =
        arrayListOf(SlyBridge.IMessage(SearchRequestEvent::class.java, true, false, 0L))

    override fun handlerMessage(message: Message) {
        val fragment = target.get() ?: return
        val obj = message.obj
        // A message whose obj is not a SearchRequestEvent is ignored.
        if (obj is SearchRequestEvent) {
            fragment.search(obj)
        }
    }
}
