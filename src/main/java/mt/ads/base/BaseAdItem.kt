package mt.ads.base

import mt.service.ad.AdItem
import mt.service.ad.AdListener

/**
 * Base of the platform ad items: keeps the load state, shows the ad once it has loaded when
 * [showOnLoaded] asked for it, reports requests, results, impressions and clicks, and passes the
 * platform callbacks on to [adListener].
 */
open class BaseAdItem : AdItem {
    private var adListener: AdListener? = null
    var adId: Int = 0
    var adUnitId: String = ""
    var adPlatform: Int = 0

    private var loaded = false
    private var showWhenLoaded = false

    override fun getAdListener(): AdListener? = adListener

    override fun setAdListener(adListener: AdListener?) {
        this.adListener = adListener
    }

    override fun loadAd() {
        loaded = false
        ADReporter.reportRequestAD(adId, adPlatform, adUnitId)
    }

    open fun show() {
    }

    override fun destroy() {
    }

    open fun isLoaded(): Boolean = loaded

    /**
     * Whether the loaded ad may be shown now.
     */
    open fun isValidated(): Boolean = isLoaded()

    override fun showOnLoaded() {
        if (isValidated()) {
            showWhenLoaded = false
            show()
        } else {
            showWhenLoaded = true
        }
    }

    fun onAdLoadSuccess() {
        loaded = true
        ADReporter.reportRequestCompleted(adId, platform = adPlatform, unitId = adUnitId)
        adListener?.onAdLoadSuccess()
        if (showWhenLoaded) {
            showWhenLoaded = false
            show()
        }
    }

    fun onAdLoadFailed(errorCode: Int, errorMsg: String?) {
        loaded = false
        showWhenLoaded = false
        ADReporter.reportRequestCompleted(adId, errorCode.toString(), errorMsg, adPlatform, adUnitId)
        adListener?.onAdLoadFailed(errorCode, Error(errorMsg ?: "ad load failed, error code $errorCode"))
    }

    fun onAdImpression() {
        ADReporter.reportADShown(adId, adPlatform, adUnitId)
        adListener?.onAdImpression()
    }

    fun onAdLeftApplication() {
        adListener?.onAdLeftApplication()
    }

    fun onAdClicked() {
        ADReporter.reportADClicked(adId, adPlatform, adUnitId)
        adListener?.onAdClicked()
    }

    fun onAdClosed() {
        adListener?.onAdClosed()
    }

    fun onAdOpened() {
        adListener?.onAdOpened()
    }

    fun onAdCompleted() {
        adListener?.onAdCompleted()
    }
}
