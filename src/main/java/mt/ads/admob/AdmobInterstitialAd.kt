/*
 * Wraps an SDK interstitial as a BaseAdItem. The interstitial is created at construction with the
 * activity and unit id from the params, and its listener forwards load results and each user event
 * to the base-class hooks. Callers load with loadAd, check isLoaded, then call show.
 */
package mt.ads.admob

import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

import mt.ads.base.AdParams
import mt.ads.base.BaseAdItem

class AdmobInterstitialAd(val adParams: AdParams) : BaseAdItem() {

    companion object {
        const val TAG = "AdmobInterstitialAd"
    }

    private val interstitialAd = InterstitialAd(adParams.activity.get()).apply {
        adUnitId = adParams.adUnitId
        adListener = object : AdListener() {

            override fun onAdLoaded() {
                super.onAdLoaded()
                Log.i("Aditem", "AdmobInterstitialAdItem onAdLoaded")
                onAdLoadSuccess()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.i("Aditem", "AdmobInterstitialAdItem onError $errorCode ")
                // The second argument is null, as in the banner, because the listener gives only
                // an error code.
                onAdLoadFailed(errorCode, null)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                this@AdmobInterstitialAd.onAdImpression()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                this@AdmobInterstitialAd.onAdLeftApplication()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                this@AdmobInterstitialAd.onAdClicked()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                this@AdmobInterstitialAd.onAdClosed()
            }

            override fun onAdOpened() {
                super.onAdOpened()
                this@AdmobInterstitialAd.onAdOpened()
            }

        }
    }

    /**
     * Reads the SDK's own loaded flag, not any state kept by the base class.
     */
    override fun isLoaded(): Boolean = interstitialAd.isLoaded

    override fun loadAd() {
        super.loadAd()
        interstitialAd.loadAd(AdMobAdRequest.create())
    }

    override fun show() {
        // Shows the most recently loaded interstitial; the listener then reports onAdOpened and,
        // when it is dismissed, onAdClosed.
        interstitialAd.show()
        Log.i("Aditem", "AdmobInterstitialAdItem show")
    }

}
