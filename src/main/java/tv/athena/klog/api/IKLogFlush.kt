package tv.athena.klog.api

/**
 * Called on the writer thread once the log file has been flushed.
 */
interface IKLogFlush {
    fun onFlush(success: Boolean)
}
