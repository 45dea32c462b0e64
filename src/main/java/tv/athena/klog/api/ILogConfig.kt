package tv.athena.klog.api

/**
 * Log settings (LogConfig): set them, then apply() starts the file writer.
 */
interface ILogConfig {
    fun setProcessTag(processTag: String): ILogConfig
    fun setLogLevel(level: Int): ILogConfig
    fun setMaxSize(maxSize: Int): ILogConfig
    fun setLogCacheMaxSize(maxSize: Long): ILogConfig
    fun apply()
}
