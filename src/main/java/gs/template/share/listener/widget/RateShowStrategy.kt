/*
 * Decides when the rating prompt may appear. It combines a remote switch, counters and launch
 * times kept in SharedPrefUtils, and flags held in the companion. Callers raise the counters with
 * the increment methods and updateLaunchDates, then ask one of three checks. The post methods set
 * flags, and each flag blocks a different check for the rest of the process. The flags reset when
 * the process restarts while the stored values persist, and once SP_HAS_RATE is set, canShow makes
 * every check false and counting stops.
 */
package gs.template.share.listener.widget

import android.text.TextUtils
import gs.template.util.AppConfigSpeedUpHelper
import gs.template.util.DateUtils
import gs.template.util.pref.SharedPrefUtils
import mt.service.billing.IBillingProxyService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import java.util.Date

class RateShowStrategy {

    companion object {

        /**
         * Set by postLaunchFinish; makes shouldShowWhenMakeMaterialFinish return false.
         */
        private var launchFinishShown: Boolean = false
        /**
         * Set by postMakeMaterialFinish; makes canShowWhenShareFinish return false.
         */
        private var makeMaterialFinishShown: Boolean = false

        /**
         * Only updateLaunchDates sets this, so it stays false until that has run in the current
         * process.
         */
        private var firstLaunchToday: Boolean = false
        /**
         * Set by postShareFinish; makes canShowWhenLaunchFinish return false.
         */
        private var shareFinishShown: Boolean = false

        fun incrementMakeSuccessCount() {
            // Counting stops while prompts are disabled, so successes made during that time are
            // never counted.
            if (!canShow()) return
            val makeSuccessCount = SharedPrefUtils.getInt("PREF_MAKE_SUCCESS_COUNT", 0)
            SharedPrefUtils.put("PREF_MAKE_SUCCESS_COUNT", makeSuccessCount + 1)
        }

        fun shouldShowWhenMakeMaterialFinish(): Boolean {
            if (launchFinishShown) return false
            if (!canShow()) return false
            val makeSuccessCount = SharedPrefUtils.getInt("PREF_MAKE_SUCCESS_COUNT", 0)
            // Exact match, so only the second counted success triggers the prompt. After a third
            // increment the count is 3 and this stays false.
            return makeSuccessCount == 2
        }

        fun postLaunchFinish() {
            this.launchFinishShown = true
        }

        fun incrementShareSuccessCount() {
            // Only purchasers, as isVip reports them, are counted.
            if (!isVip || !canShow()) return
            val shareSuccessCount = SharedPrefUtils.getInt("PREF_SHARE_SUCCESS_COUNT", 0)
            SharedPrefUtils.put("PREF_SHARE_SUCCESS_COUNT", shareSuccessCount + 1)
        }

        fun canShowWhenShareFinish(): Boolean {
            if (!isVip || makeMaterialFinishShown || !canShow()) return false
            val shareSuccessCount = SharedPrefUtils.getInt("PREF_SHARE_SUCCESS_COUNT", 0)
            val triggerCount =
                AppConfigSpeedUpHelper.getInt("shell_share_dialog_limit_count", 2)
            Logger.w("RateShowStrategy", "shareSuccessCount = $shareSuccessCount, triggerCount = $triggerCount")
            //分享成功 使用配置次数 次时候，弹窗提醒，避免重复弹窗

            return shareSuccessCount == triggerCount
        }

        fun postMakeMaterialFinish() {
            makeMaterialFinishShown = true
        }

        private val isVip: Boolean
            get() {
                val billingService: IBillingProxyService? =
                    Axis.getService(IBillingProxyService::class.java)
                // When no billing service is registered with Axis, the user counts as not
                // purchased.
                if (billingService != null) {
                    return billingService.isPurchased
                }
                return false
            }

        fun updateLaunchDates() {
            if (!canShow()) return
            // Cleared first so that a true from an earlier call does not carry over.
            firstLaunchToday = false
            val currentDate = Date()
            val sharedLaunchDateStr = SharedPrefUtils.getString("SHARED_LAUNCH_DATE", "")
            val sharedLaunchDate = DateUtils.stringtoDate(sharedLaunchDateStr, "yyyy-MM-dd HH:mm:ss")
            // A missing or unparseable stored time counts as the first launch of a new day.
            if (TextUtils.isEmpty(sharedLaunchDateStr) || sharedLaunchDate == null) {
                firstLaunchToday = true
            } else {
                if (DateUtils.differentInDays(sharedLaunchDate, currentDate) != 0) {
                    firstLaunchToday = true
                }
            }
            // The stored time must be compared before this overwrite. Writing first would compare
            // the current time with itself.
            SharedPrefUtils.put(
                "SHARED_LAUNCH_DATE",
                DateUtils.dateToString(currentDate, "yyyy-MM-dd HH:mm:ss")
            )

            val sharedFirstLaunchDateStr = SharedPrefUtils.getString("SHARED_FIRST_LAUNCH_DATE", "")
            // The first-launch time is written only while it is missing or unparseable, so it
            // stays fixed afterwards.
            if (TextUtils.isEmpty(sharedFirstLaunchDateStr) || firstLaunchDate == null) {
                SharedPrefUtils.put(
                    "SHARED_FIRST_LAUNCH_DATE",
                    DateUtils.dateToString(currentDate, "yyyy-MM-dd HH:mm:ss")
                )
            }
        }

        fun canShowWhenLaunchFinish(): Boolean {
            if (shareFinishShown) return false
            if (!canShow()) return false
            val differentInDays = DateUtils.differentInDays(Date(), firstLaunchDate)
            // Needs both a launch on a new day and a distance of 1 or 2 from the first launch. A
            // distance of 0, or of 3 and more, gives false.
            return (differentInDays == 1 || differentInDays == 2) && firstLaunchToday
        }

        fun postShareFinish() {
            this.shareFinishShown = true
        }

        private val firstLaunchDate: Date?
            get() {
                val sharedFirstLaunchDateStr = SharedPrefUtils.getString(
                    "SHARED_FIRST_LAUNCH_DATE",
                    DateUtils.dateToString(Date(), "yyyy-MM-dd HH:mm:ss")
                )
                return DateUtils.stringtoDate(sharedFirstLaunchDateStr, "yyyy-MM-dd HH:mm:ss")
            }

        private fun canShow(): Boolean {
            // The remote switch defaults to false, so without config no prompt is allowed.
            return AppConfigSpeedUpHelper.getBoolean(
                "shell_show_guide_dialog", false
            ) && !SharedPrefUtils.getBoolean("SP_HAS_RATE", false)
        }
    }
}
