package tv.athena.core.axis

/**
 * A service that wants a call once AxisCenter has built it.
 */
interface AxisLifecycle {
    fun init()
}
