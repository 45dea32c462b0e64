package gs.template.common.network.monitor

/**
 * Receives the metrics of each finished or failed request.
 */
interface MetricsReporter {
    fun report(data: RequestMetrics)
}
