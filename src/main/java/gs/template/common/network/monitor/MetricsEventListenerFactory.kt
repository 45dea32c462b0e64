package gs.template.common.network.monitor

import okhttp3.Call
import okhttp3.EventListener

/**
 * One MetricsMonitorListener for all calls of a client (it keeps each call's timings apart), reporting to reporter.
 */
class MetricsEventListenerFactory(reporter: MetricsReporter) : EventListener.Factory {
    private val listener = MetricsMonitorListener(reporter)

    override fun create(call: Call): EventListener = listener
}
