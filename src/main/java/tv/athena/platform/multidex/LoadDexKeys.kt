package tv.athena.platform.multidex

/**
 * Intent extras between LoadDexThread and LoadDexActivity.
 */
internal object LoadDexKeys {
    /** The Messenger LoadDexActivity answers through once the dex files are installed. */
    const val messengerKey = "load_dex_messenger"
}
