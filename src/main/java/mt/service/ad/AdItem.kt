package mt.service.ad

/**
 * An ad that can be loaded, shown as soon as it has loaded, and destroyed.
 */
interface AdItem {
    var adListener: AdListener?

    fun loadAd()

    fun showOnLoaded()

    fun destroy()
}
