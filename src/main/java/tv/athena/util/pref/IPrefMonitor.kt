package tv.athena.util.pref

/**
 * Told when a preference value over the length limit is stored.
 */
interface IPrefMonitor {
    fun onPutOverLengthString(key: String, value: String, name: String)
}
