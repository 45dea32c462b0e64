package mt.service.ad

/**
 * Passes every callback on to the listener it wraps (none when null); callers override the ones they need.
 */
open class ProxyAdListener(private val listener: AdListener?) : AdListener {
    override fun onAdLoadSuccess() {
        listener?.onAdLoadSuccess()
    }

    override fun onAdLoadFailed(errorCode: Int, error: Error?) {
        listener?.onAdLoadFailed(errorCode, error)
    }

    override fun onAdImpression() {
        listener?.onAdImpression()
    }

    override fun onAdLeftApplication() {
        listener?.onAdLeftApplication()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdClosed() {
        listener?.onAdClosed()
    }

    override fun onAdOpened() {
        listener?.onAdOpened()
    }

    override fun onAdCompleted() {
        listener?.onAdCompleted()
    }
}
