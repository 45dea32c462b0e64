/*
 * Combines two OkHttp event-listener factories into one, so a client can carry, for example, the
 * metrics listener and another listener at once. For each new call, create asks both factories for
 * a listener and wraps the pair in a Composite. The Composite relays each callback it overrides,
 * and it also serves as the call's CallRetryTracker. It keeps no state of its own; any state lives
 * in the wrapped listeners, which are per call or shared depending on the factory.
 */
package gs.template.common.network.monitor

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * Gives each call the listeners of both factories; every event goes to the first, then the second. Retries counted
 * by the retry interceptors reach those of them that track retries.
 */
class CompositeEventListenerFactory(private val first: EventListener.Factory, private val second: EventListener.Factory) : EventListener.Factory {

    /**
     * Both factories are asked once per call, first before second. A factory such as
     * MetricsEventListenerFactory returns one shared listener, so that same object ends up in
     * every call's Composite.
     */
    override fun create(call: Call): EventListener = Composite(listOf(first.create(call), second.create(call)))

    /**
     * Implementing CallRetryTracker as well as EventListener lets a retry report aimed at the
     * call's listener land here. A callback added to EventListener but not overridden below stops
     * at the inherited default and reaches neither listener.
     */
    private class Composite(private val listeners: List<EventListener>) : EventListener(), CallRetryTracker {
        // Listeners that are not CallRetryTracker, such as EventListener.NONE, are skipped, so if
        // neither listener tracks retries the report goes nowhere.
        override fun onRetry(call: Call) = listeners.forEach { (it as? CallRetryTracker)?.onRetry(call) }
        override fun callStart(call: Call) = listeners.forEach { it.callStart(call) }
        override fun dnsStart(call: Call, domainName: String) = listeners.forEach { it.dnsStart(call, domainName) }
        override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) =
            listeners.forEach { it.dnsEnd(call, domainName, inetAddressList) }
        override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) =
            listeners.forEach { it.connectStart(call, inetSocketAddress, proxy) }
        override fun secureConnectStart(call: Call) = listeners.forEach { it.secureConnectStart(call) }
        override fun secureConnectEnd(call: Call, handshake: Handshake?) = listeners.forEach { it.secureConnectEnd(call, handshake) }
        override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) =
            listeners.forEach { it.connectEnd(call, inetSocketAddress, proxy, protocol) }
        override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) =
            listeners.forEach { it.connectFailed(call, inetSocketAddress, proxy, protocol, ioe) }
        override fun connectionAcquired(call: Call, connection: Connection) = listeners.forEach { it.connectionAcquired(call, connection) }
        override fun connectionReleased(call: Call, connection: Connection) = listeners.forEach { it.connectionReleased(call, connection) }
        override fun requestHeadersStart(call: Call) = listeners.forEach { it.requestHeadersStart(call) }
        override fun requestHeadersEnd(call: Call, request: Request) = listeners.forEach { it.requestHeadersEnd(call, request) }
        override fun requestBodyStart(call: Call) = listeners.forEach { it.requestBodyStart(call) }
        override fun requestBodyEnd(call: Call, byteCount: Long) = listeners.forEach { it.requestBodyEnd(call, byteCount) }
        override fun responseHeadersStart(call: Call) = listeners.forEach { it.responseHeadersStart(call) }
        override fun responseHeadersEnd(call: Call, response: Response) = listeners.forEach { it.responseHeadersEnd(call, response) }
        override fun responseBodyStart(call: Call) = listeners.forEach { it.responseBodyStart(call) }
        override fun responseBodyEnd(call: Call, byteCount: Long) = listeners.forEach { it.responseBodyEnd(call, byteCount) }
        override fun callEnd(call: Call) = listeners.forEach { it.callEnd(call) }
        // forEach runs in list order with no catch, so a listener that throws stops the event
        // before the second listener sees it.
        override fun callFailed(call: Call, ioe: IOException) = listeners.forEach { it.callFailed(call, ioe) }
    }
}
