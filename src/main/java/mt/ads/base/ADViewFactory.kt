/*
 * Builds ad item objects by looking up the class registered for an ad type and calling its
 * AdParams constructor through reflection. It also builds an optional close icon whose click opens
 * the subscription page. The registry is a shared mutable map in the companion object, so classes
 * must be registered through registerAdViewClass before createADView can return anything.
 */
package mt.ads.base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import mt.ads.base.utils.DensityUtils
import mt.service.billing.BillingIntentBuilder
import mt.service.billing.IBillingProxyService
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class ADViewFactory {
    companion object {
        /**
         * Keyed by ad type; registering the same key again replaces the earlier class.
         */
        val adViewClasses = mutableMapOf<Int, Class<out BaseAdItem>>()
        fun registerAdViewClass(map: HashMap<Int, Class<out BaseAdItem>>) {
            adViewClasses += map
        }

        fun createADView(adParams: AdParams): BaseAdItem? {
            // An unregistered type gives null here, and the safe calls below then return null
            // without using reflection.
            val adClass = adViewClasses[adParams.adType]
            Logger.i(TAG, "createADView $adClass")
            // The class needs a public constructor taking exactly one AdParams; otherwise
            // getConstructor throws instead of returning null.
            val constructor = adClass?.getConstructor(AdParams::class.java)
            Logger.i(TAG, "constructor $constructor")
            val view = constructor?.newInstance(adParams)
            Logger.i(TAG, "constructed view is $view")
            return view
        }

        fun createCloseView(context: Context?, biugoAdID: String): View? {
            // A view is returned only when a context exists and the config flag read by
            // canAddCancelButton is false, which is also its default.
            return if (context != null && !canAddCancelButton()) {
                ImageView(context).apply {
                    setImageResource(R.drawable.ic_close)
                    // The icon is a 25dp square, so at density 2 it is 50 by 50 pixels.
                    layoutParams = FrameLayout.LayoutParams(
                        DensityUtils.dip2px(25f, context),
                        DensityUtils.dip2px(25f, context)
                    ).also {
                        it.gravity = Gravity.END
                    }
                    setOnClickListener {
                        // Maps the ad id to the source reported to the subscription page
                        val sourceFrom = when(biugoAdID) {
                            "2" -> "1"
                            "3" -> "2"
                            "6" -> "3"
                            else -> ""
                        }
                        // The source is fixed to "2" while the ad source varies with the ad id: ad
                        // id "3" gives "2", and an unknown id gives an empty string.
                        val intent = BillingIntentBuilder()
                            .setFrom("2")
                            .setAdFrom(sourceFrom)
                            .build()
                        // If no billing service is registered, the click does nothing.
                        Axis.getService(IBillingProxyService::class.java)?.gotoSubActivity(
                            context,
                            intent
                        )
                    }
                }
            } else {
                null
            }
        }

        private const val TAG = "ADViewFactory"

        private fun canAddCancelButton() : Boolean {
            // A missing key reads as false.
            return AppConfig.getBoolean("shell_banner_show_close_button", false)
        }
    }
}
