/*
 * Wraps an SDK banner view as a BaseAdItem. The view is built once at construction from the
 * params' activity and sized as a standard banner, and its listener forwards each SDK event to the
 * matching base-class hook. loadAd requests an ad, and show puts the view plus a close view into
 * the container. A click forwards the event, then calls loadAd and showOnLoaded.
 */
package mt.ads.admob

import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import mt.ads.base.ADViewFactory
import mt.ads.base.AdParams
import mt.ads.base.BaseAdItem

import tv.athena.klog.api.Logger

class AdmobBannerAd(val adParams: AdParams) : BaseAdItem() {

    companion object {
        const val TAG = "AdmobBannerAd"
    }

    /**
     * Read once at construction; if the container is missing, every container call in show is
     * skipped by the safe calls.
     */
    private val container = adParams.viewGroupReference?.get()
    private val context = adParams.activity.get()

    private val adView = AdView(context)

    private var closeView: View? = null

    init {
        adView.apply {
            adUnitId = adParams.adUnitId

            adSize = AdSize.BANNER

            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    onAdLoadSuccess()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // Passes null as the second argument because this listener supplies only an
                    // error code.
                    onAdLoadFailed(errorCode, null)
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    this@AdmobBannerAd.onAdImpression()
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                    this@AdmobBannerAd.onAdLeftApplication()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    this@AdmobBannerAd.onAdClicked()
                    // load and show a fresh banner after a click
                    this@AdmobBannerAd.loadAd()
                    showOnLoaded()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    this@AdmobBannerAd.onAdClosed()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    this@AdmobBannerAd.onAdOpened()
                }
            }
        }
    }

    override fun show() {
        // Removing the view first stops repeated show calls from adding it twice or failing
        // because it already has a parent; the old close view is dropped the same way.
        container?.removeView(adView)
        closeView?.let { container?.removeView(it) }
        closeView = null
        container?.addView(adView)
        container?.visibility = View.VISIBLE
        Logger.i(TAG, "show AdmobBannerAd : ${adParams.adUnitId}")

        ADViewFactory.createCloseView(container?.context,adParams.biugoAdID)?.run {
            container?.addView(this)
            closeView = this
        }
    }

    override fun loadAd() {
        super.loadAd()
        adView.loadAd(AdMobAdRequest.create())
    }

    override fun destroy() {
        adView.destroy()
    }

}
