package gs.template.util.share

/**
 * Picks an image quality offset from the measured download speed: speeds holds ascending speed
 * thresholds, offsets the offset for each band (offsets[i] for a speed below speeds[i], the last
 * offset for a speed at or above the last threshold).
 */
class ImageSizeConfig(private val offsets: List<Int>, private val speeds: List<Int>) {

    /**
     * 0 when the lists give no offset for the speed.
     */
    fun findQualityOffset(speed: Long): Int {
        val band = speeds.indexOfFirst { speed < it }.let { if (it < 0) speeds.size else it }
        return offsets.getOrNull(band) ?: 0
    }
}
