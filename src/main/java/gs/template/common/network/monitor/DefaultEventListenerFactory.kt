package gs.template.common.network.monitor

import okhttp3.Call
import okhttp3.EventListener

/**
 * The listener a client has when nothing else listens: OkHttp's no-op listener.
 */
class DefaultEventListenerFactory : EventListener.Factory {
    override fun create(call: Call): EventListener = EventListener.NONE
}
