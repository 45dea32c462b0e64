/*
 * Sets up this SDK's ad classes in shared factories and reads the device advertising ID settings.
 * init starts the SDK, then maps ad type ids to item classes and, for native type 2, maps style
 * ordinals to style classes; the factories can only build these ads after it runs. adid and
 * limitAdTrack each query the advertising ID client separately, and each logs and returns null if
 * that query throws.
 */
package mt.ads.admob

import android.content.Context

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.video.ad.nativead.NativeDialogStyle

import mt.ads.admob.nativead.NativeAdBannerStyle
import mt.ads.base.ADViewFactory
import mt.ads.base.platform.IAdmobAdService
import mt.ads.base.style.NativeAdStyleFactory

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger

@ServiceRegister
class AdmobAdService : IAdmobAdService {
    override fun init(contxt: Context) {
        MobileAds.initialize(contxt)
        // ad type ids: 0 banner, 1 interstitial, 2 native, 3 reward
        ADViewFactory.registerAdViewClass(hashMapOf(
                0 to AdmobBannerAd::class.java,
                1 to AdmobInterstitialAd::class.java,
                2 to AdmobNativeAd::class.java,
                3 to AdmobRewardAd::class.java
        ))


        // The map is keyed first by ad type 2 (native), then by each NativeStyleType ordinal, so
        // reordering that enum changes which style class a given type number selects.
        NativeAdStyleFactory.registerStyleClass(hashMapOf(
                2.to(hashMapOf(
                        NativeAdStyleFactory.NativeStyleType.BANNER.ordinal to NativeAdBannerStyle::class.java,
                        NativeAdStyleFactory.NativeStyleType.DIALOG.ordinal to NativeDialogStyle::class.java
                ))
        ))
    }

    override fun adid(contxt: Context): String? {
        try {
            val advertisingIdInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(contxt)
            return advertisingIdInfo.id
        } catch (e: Exception) {
            Logger.e("AdmobAdService", e.localizedMessage)
            return null
        }
    }

    override fun limitAdTrack(contxt: Context): Boolean? {
        try {
            val advertisingIdInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(contxt)
            return advertisingIdInfo.isLimitAdTrackingEnabled
        } catch (e: Exception) {
            Logger.e("AdmobAdService", e.localizedMessage)
            return null
        }
    }
}
