/*
 * Wraps the AdMob rewarded video instance as a BaseAdItem whose validity ends once it has been
 * shown. Each loadAd installs a fresh listener that forwards lifecycle events to the base class,
 * then requests an ad for adUnitId. Show plays the loaded video and clears the validated flag,
 * which stays false until the next successful load sets it again.
 */
package mt.ads.admob

import android.util.Log
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import mt.ads.base.AdParams
import mt.ads.base.BaseAdItem

class AdmobRewardAd(val adParams: AdParams) : BaseAdItem() {
    companion object {
        const val TAG = "AdmobRewardAd"
    }

    private var validated = true
    private val context = adParams.activity.get()
    /**
     * MobileAds hands back a shared rewarded video instance, so destroy and the listener set in
     * loadAd act on that shared object.
     */
    private val rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)

    override fun destroy() {
        rewardedVideoAd.destroy(context)
    }

    override fun isLoaded() = rewardedVideoAd.isLoaded

    /**
     * Example: after show, validated is false, so this returns false even when the base check
     * passes, until onRewardedVideoAdLoaded fires again.
     */
    override fun isValidated() = super.isValidated() && this.validated

    override fun loadAd() {
        super.loadAd()

        Log.i("Aditem", "AdmobRewardAd load $adUnitId")
        // Replaced on every load, so any listener set earlier on the same instance is overwritten.
        rewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdClosed() {
                Log.i("Aditem", "AdmobRewardAd onAdLoaded")
                this@AdmobRewardAd.onAdClosed()
            }

            override fun onRewardedVideoAdLeftApplication() {
                this@AdmobRewardAd.onAdLeftApplication()
            }

            override fun onRewardedVideoAdLoaded() {
                Log.i("Aditem", "AdmobRewardAd onRewardedVideoAdLoaded $adUnitId")
                this@AdmobRewardAd.validated = true
                onAdLoadSuccess()
            }

            override fun onRewardedVideoAdOpened() {
                this@AdmobRewardAd.onAdOpened()
            }

            override fun onRewardedVideoCompleted() {
                this@AdmobRewardAd.onAdCompleted()
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                Log.i("Aditem", "AdmobRewardAd onRewardedVideoAdFailedToLoad $errorCode $adUnitId")
                onAdLoadFailed(errorCode, null)
            }

            override fun onRewarded(rewardItem: RewardItem?) {}

            override fun onRewardedVideoStarted() {}
        }
        rewardedVideoAd.loadAd(adUnitId, AdMobAdRequest.create())
    }

    override fun show() {
        rewardedVideoAd.show()
        this@AdmobRewardAd.validated = false
        Log.i("Aditem", "AdmobRewardAd show")
    }
}
