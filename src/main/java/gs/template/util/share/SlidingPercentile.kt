package gs.template.util.share

/**
 * Weighted percentile over the latest samples: the oldest samples are dropped as long as the
 * newer ones still weigh at least maxWeight together.
 */
class SlidingPercentile(private val maxWeight: Int) {

    private class Sample(val weight: Int, val value: Long)

    private val samples = ArrayDeque<Sample>()
    private var totalWeight = 0

    @Synchronized
    fun addSample(weight: Int, value: Long) {
        samples.addLast(Sample(weight, value))
        totalWeight += weight
        while (samples.size > 1 && totalWeight - samples.first().weight >= maxWeight) {
            totalWeight -= samples.removeFirst().weight
        }
    }

    /**
     * The value below which the given share (0..1) of the weight lies; 0 without samples.
     */
    @Synchronized
    fun getPercentile(percentile: Float): Long {
        if (samples.isEmpty()) return 0
        val desired = percentile * totalWeight
        var accumulated = 0
        val sorted = samples.sortedBy { it.value }
        for (sample in sorted) {
            accumulated += sample.weight
            if (accumulated >= desired) return sample.value
        }
        return sorted.last().value
    }

    /**
     * As getPercentile, but only once the window holds its full weight; 0 before.
     */
    @Synchronized
    fun getLimitPercentile(percentile: Float): Long = if (totalWeight >= maxWeight) getPercentile(percentile) else 0

    @Synchronized
    fun reset() {
        samples.clear()
        totalWeight = 0
    }
}
