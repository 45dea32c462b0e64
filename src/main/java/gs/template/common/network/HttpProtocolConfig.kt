package gs.template.common.network

import java.util.Random

/**
 * One entry of the "net_protocol_config_http" remote config: the protocol (e.g. "quic") to use for host (or newHost,
 * the host it is reached under), for the devices whose sample lies in [minRate, maxRate) of 0..99.
 */
class HttpProtocolConfig(
    val host: String,
    val protocol: String,
    val minRate: Int,
    val maxRate: Int,
    val newHost: String?
) {
    val isHit: Boolean
        get() = DEVICE_SAMPLE >= minRate && DEVICE_SAMPLE < maxRate

    companion object {
        /** This device's sample 0..99, drawn once per process. */
        private val DEVICE_SAMPLE = Random().nextInt(100)
    }
}
