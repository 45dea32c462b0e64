package mt.service.ad

/**
 * Callbacks of one ad item (or ad set) through its life: load result, impression, clicks, closing.
 */
interface AdListener {
    fun onAdLoadSuccess()

    fun onAdLoadFailed(errorCode: Int, error: Error?)

    fun onAdImpression()

    fun onAdLeftApplication()

    fun onAdClicked()

    fun onAdClosed()

    fun onAdOpened()

    fun onAdCompleted()
}
