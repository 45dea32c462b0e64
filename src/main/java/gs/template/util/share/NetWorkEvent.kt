package gs.template.util.share

/**
 * A change of the network: whether it is now available and wifi, whether it was available before,
 * and whether it failed (connected but unusable).
 */
class NetWorkEvent(val isAvailable: Boolean, val isWifi: Boolean, private val wasAvailable: Boolean, private val isError: Boolean) {

    fun isToError(): Boolean = isError

    fun isToDisConnect(): Boolean = wasAvailable && !isAvailable
}
