/*
 * Builds the view for a Google native ad shown in a dialog slot. The ad's headline, body, icon and
 * call to action are written into an inflated UnifiedNativeAdView. That view is then told which
 * child shows each asset and is bound to the ad.
 */
package com.video.ad.nativead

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

/**
 * Native ad style for the ad slots inside dialogs: icon, headline, body and call to action stacked.
 */
class NativeDialogStyle : INativeAdStyle {
    /**
     * Throws IllegalArgumentException for a null context and for any ad object that is not a
     * UnifiedNativeAd, so a null ad fails with that same message.
     */
    override fun cover(context: Context?, nativeAd: Any?): View? {
        if (null == context) throw IllegalArgumentException("context must not be null")
        if (nativeAd !is UnifiedNativeAd) throw IllegalArgumentException("UnifiedNativeAd must not be null")
        // Inflated with no parent, so the caller decides where the view goes; the cast throws
        // unless the layout root is a UnifiedNativeAdView.
        val adView = LayoutInflater.from(context).inflate(R.layout.layout_admob_native_dialog, null, false) as UnifiedNativeAdView

        val title = adView.findViewById<TextView>(R.id.title)
        val content = adView.findViewById<TextView>(R.id.content)
        val icon = adView.findViewById<ImageView>(R.id.icon)
        val action = adView.findViewById<Button>(R.id.download_btn)
        title?.text = nativeAd.headline
        content?.text = nativeAd.body
        // A missing icon hides the icon view and frees its space. A missing call to action only
        // makes the button invisible, so its space stays in the layout.
        if (nativeAd.icon == null) {
            icon?.visibility = View.GONE
        } else {
            icon?.setImageDrawable(nativeAd.icon.drawable)
        }
        if (nativeAd.callToAction == null) {
            action?.visibility = View.INVISIBLE
        } else {
            action?.text = nativeAd.callToAction
        }

        // The asset views are registered before setNativeAd so that the SDK knows which view
        // carries each asset when the ad is bound.
        adView.headlineView = title
        adView.bodyView = content
        adView.iconView = icon
        adView.callToActionView = action
        adView.setNativeAd(nativeAd)
        return adView
    }
}
