/*
 * Wraps an AdMob unified native ad as a BaseAdItem. The AdLoader built at construction receives
 * each loaded ad, keeps only the newest one and reports success to the base class. Its listener
 * forwards open, click, impression, close and failure events. Show renders whatever ad is stored,
 * so it depends on a prior successful load, and it draws into a container that may be null.
 */
package mt.ads.admob

import android.util.Log
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import mt.ads.admob.nativead.NativeAdBannerStyle
import mt.ads.base.ADViewFactory
import mt.ads.base.AdParams
import mt.ads.base.BaseAdItem

class AdmobNativeAd(val adParams: AdParams) : BaseAdItem() {
    companion object {
        const val TAG = "AdmobNativeAd"
    }

    /**
     * Both are read once from weak references at construction, so if either referent is already
     * gone this stays null and the container calls in show are skipped.
     */
    private val container = adParams.viewGroupReference?.get()
    private val context = adParams.activity.get()

    private val adLoader: AdLoader
    private var ad: UnifiedNativeAd? = null

    init {
        adLoader = AdLoader.Builder(adParams.activity.get(), adParams.adUnitId)
            .forUnifiedNativeAd { ad ->
                this.ad?.destroy()
                this.ad = ad
                onAdLoadSuccess()
            }
            .withAdListener(object : AdListener() {
                override fun onAdClosed() {
                    Log.w(TAG, "onAdClosed")
                    this@AdmobNativeAd.onAdClosed()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.w(TAG, "onAdFailedToLoad")
                    onAdLoadFailed(errorCode, null)
                }

                override fun onAdLeftApplication() {
                    Log.w(TAG, "onAdLeftApplication")
                    this@AdmobNativeAd.onAdLeftApplication()
                }

                override fun onAdOpened() {
                    Log.w(TAG, "onAdOpened")
                    this@AdmobNativeAd.onAdOpened()
                }

                // Only logs, because success is reported from the unified native ad callback
                // above, where the ad object is available.
                override fun onAdLoaded() {
                    Log.w(TAG, "onAdLoaded")
                }

                override fun onAdClicked() {
                    Log.w(TAG, "onAdClicked")
                    this@AdmobNativeAd.onAdClicked()
                }

                override fun onAdImpression() {
                    Log.w(TAG, "onAdImpression")
                    this@AdmobNativeAd.onAdImpression()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
    }

    override fun destroy() {
        ad?.destroy()
    }

    override fun show() {
        val view = adParams.nativeAdStyle?.cover(context?.application, ad)
        // Clearing first means repeated show calls replace the old ad view instead of stacking
        // them.
        container?.removeAllViews()
        container?.addView(view)
        container?.visibility = View.VISIBLE
        Log.w(TAG, "load admob native ad success, ad = $ad")

        // 原生样式为横幅时，额外添加关闭按钮
        if (this.adParams.nativeAdStyle is NativeAdBannerStyle) {
            val closeView = ADViewFactory.createCloseView(this.container?.context ?: null, adParams.biugoAdID)
            if (closeView == null) return

            this.container?.addView(closeView)
        }
    }

    override fun loadAd() {
        super.loadAd()
        // Skips the request while one is in flight, though the base loadAd above has already run.
        if (adLoader.isLoading) return
        adLoader.loadAd(AdMobAdRequest.create())
    }
}
