/*
 * Inflates a native banner layout and fills it from a UnifiedNativeAd with the headline, the body,
 * an icon that is hidden when the ad has none, and a call-to-action button made invisible when the
 * ad has none. After filling the views, it registers them as the ad's asset views and binds the
 * ad, in that order. It returns the view, or null if the inflated root is not a
 * UnifiedNativeAdView.
 */
package mt.ads.admob.nativead

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import mt.ads.admob.R
import mt.ads.base.style.INativeAdStyle

class NativeAdBannerStyle : INativeAdStyle {
    override fun cover(context: Context?, nativeAd: Any?): View? {

        if (null == context) throw  IllegalArgumentException("context must not be null")
        // An object that is not a UnifiedNativeAd is rejected with the same exception as null.
        if (null == nativeAd || nativeAd !is UnifiedNativeAd) throw  IllegalArgumentException("UnifiedNativeAd must not be null")
        val inflater = LayoutInflater.from(context)
        // The layout is inflated with no parent and is not attached, so the caller must add the
        // returned view to a container.
        val adView = inflater.inflate(R.layout.layout_admob_native_banner, null, false)

        if (adView is UnifiedNativeAdView) {

            //-- Set title view.
            adView.find<TextView>(R.id.title)?.apply {
                text = nativeAd.headline
            }

            //-- Set body view.
            adView.find<TextView>(R.id.content)?.apply {
                text = nativeAd.body
            }

            //-- Set icon view.
            if (nativeAd.icon == null) {
                adView.find<ImageView>(R.id.icon)!!.visibility = View.GONE
            } else {
                adView.find<ImageView>(R.id.icon)?.apply {
                    setImageDrawable(nativeAd.icon.drawable)
                }
                adView.find<ImageView>(R.id.icon)?.visibility = View.VISIBLE
            }

            //-- Set call to action view.
            if (nativeAd.callToAction == null) {
                // INVISIBLE keeps the button's space in the layout, whereas a missing icon uses
                // GONE and frees its space.
                adView.find<Button>(R.id.download_btn)?.visibility = View.INVISIBLE

            } else {
                adView.find<Button>(R.id.download_btn)?.visibility = View.VISIBLE
                adView.find<Button>(R.id.download_btn)?.setText(nativeAd.callToAction)
            }

            // These assignments tell the ad view which child shows each asset, and they run before
            // setNativeAd binds the ad.
            adView.iconView = adView.find<ImageView>(R.id.icon)
            adView.callToActionView = adView.find<Button>(R.id.download_btn)
            adView.headlineView = adView.find<TextView>(R.id.title)
            adView.bodyView = adView.find<TextView>(R.id.content)
        }

        if (adView is UnifiedNativeAdView)
            adView.setNativeAd(nativeAd)

        // A root of any other type yields null here, even though it was inflated.
        return adView as? UnifiedNativeAdView
    }

    /**
     * The reified type lets callers name the view class at the call site, as in
     * find<TextView>(id).
     */
    private inline fun <reified T : View> View.find(id: Int): T? = findViewById(id)

}
