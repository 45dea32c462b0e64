package mt.service.billing.anno

import android.content.Context
import android.support.annotation.StringDef
import gs.video.proxy.R

/**
 * Billing periods of a subscription as the store gives them (ISO 8601: P1W, P1M, P3M, P6M, P1Y).
 */
@StringDef(SubscriptionPeriod.P1W, SubscriptionPeriod.P1M, SubscriptionPeriod.P3M, SubscriptionPeriod.P6M, SubscriptionPeriod.P1Y)
@Retention(AnnotationRetention.SOURCE)
annotation class SubscriptionPeriod {
    companion object {
        const val P1W = "P1W"
        const val P1M = "P1M"
        const val P3M = "P3M"
        const val P6M = "P6M"
        const val P1Y = "P1Y"

        /**
         * The text shown after a price, e.g. "/month"; empty for a period not listed (in-app).
         */
        fun toString(context: Context, period: String?): String {
            val res = when (period) {
                P1W -> R.string.sub_period_week
                P1M -> R.string.sub_period_month
                P3M -> R.string.sub_period_3month
                P6M -> R.string.sub_period_6month
                P1Y -> R.string.sub_period_year
                else -> return ""
            }
            return context.getString(res)
        }

        /**
         * The period as a report value: "week", "month", "3month", "6month", "year"; empty for
         * none.
         */
        fun toHiidoData(context: Context, period: String?): String {
            return when (period) {
                P1W -> "week"
                P1M -> "month"
                P3M -> "3month"
                P6M -> "6month"
                P1Y -> "year"
                else -> ""
            }
        }
    }
}
