/*
 * Sends analytics events to the AppsFlyer SDK and keeps day-based counters in CommonPref so that
 * launch-day events are sent at most once. init() adds one to an active-day count when the stored
 * date differs from today, and init(context) passes the Application to AppsFlyerImpl and
 * AppsFlyerHelper. The billing and UI callbacks each map to fixed event keys that go through
 * reportAppsFlyer. openMainPage depends on preferences written on an earlier call: the round
 * counter and the first-open timestamp decide whether the day1 or the day2 event fires.
 */
package gs.template.common.appsflyer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.appsflyer.AppsFlyerLib
import gs.template.util.RuntimeContext
import gs.template.util.TimeUtils
import tv.athena.util.pref.CommonPref
import mt.service.billing.IAppsFlyerService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.util.AppGlobals
import java.util.Calendar
import java.util.HashMap
import java.util.TimeZone

/**
 * 运营类的上报
 */
@ServiceRegister
class AppsFlyerServiceImpl : IAppsFlyerService, AxisLifecycle {
    /**
     * 记录本周期启动次数的key
     */
    val ACCURATE_APP_LAUNCH_TIME_OF_THIS_ROUND = "ACCURATE_APP_LAUNCH_TIME_OF_THIS_ROUND"


    override fun init() {
        initActiveDay()
    }

    override fun init(context: Context) {
        // The parameter is shadowed; the Application comes from AppGlobals instead, and if that is
        // not an Application, nothing is initialised.
        val context = AppGlobals.getContext() as? Application

        if (context != null) {
            AppsFlyerImpl.init(context)
            AppsFlyerHelper.init(context)
        }
    }

    fun initActiveDay() {
        val preDate = CommonPref.instance().getString("APPSFLYER_LAST_ACTIVE_DATE")
        val preDays = CommonPref.instance().getInt("APPSFLYER_ACTIVE_DAYS", 0)
        val newDate = TimeUtils.nowDate()

        // This counts distinct days by comparing date strings: with 3 stored days and a new date,
        // the count becomes 4, and a second call on the same day leaves it at 4.
        if (newDate != preDate) {
            CommonPref.instance().put("APPSFLYER_LAST_ACTIVE_DATE", newDate)
            CommonPref.instance().putInt("APPSFLYER_ACTIVE_DAYS", preDays + 1)
        }

    }

    override fun getActiveDays(): Int {
        return CommonPref.instance().getInt("APPSFLYER_ACTIVE_DAYS", 0)
    }

    override fun handleLaunchIntent(activity: Activity, intent: Intent?) {
        AppsFlyerHelper.handleLaunchIntent(activity, intent)
    }

    override fun itemClick() {
        reportAppsFlyer("sub_click")
    }

    override fun confirmClick() {
        reportAppsFlyer("sub_click_confirm")
    }

    override fun purchaseSuccess(orderId: String) {
        val map = HashMap<String, Any>()
        map["orderid"] = orderId
        // Only sub_succ carries the orderid; af_purchase is sent without params.
        reportAppsFlyer("af_purchase")
        reportAppsFlyer("sub_succ", map)
    }

    override fun clickMakeVideo() {
        reportAppsFlyer("click_make_video")
    }

    override fun playBilliingPage() {
        reportAppsFlyer("play_billing_page")
        reportAppsFlyer("sub_show")
    }

    override fun playBilliingEnabled(boolean: Boolean) {
        reportAppsFlyer("play_billing_enabled", mapOf("enabled" to boolean))
    }

    override fun openMainPage() {
        // The round counter reads as 1 while it is unset, so the first call counts as a first
        // launch; storing 2 afterwards stops day1 from repeating.
        if (isAppFirstLaunch()) {
            // 记录首次打开时间
            CommonPref.instance()
                .putLong(ACCURATE_APP_LAUNCH_TIMESTAMP_OF_FIRST, System.currentTimeMillis())
            reportAppsFlyer("day1_open_main_page")
            CommonPref.instance().putInt(ACCURATE_APP_LAUNCH_TIME_OF_THIS_ROUND, 2)
        }

        // 记录是否上报过第二天启动埋点
        val hasReportDay2 = CommonPref.instance().getBoolean(ACCURATE_APP_DAY2_OPEN_MAIN, false)
        if (!hasReportDay2) {
            // 首启动时间/首次打开时间
            val firstLaunchTime =
                CommonPref.instance().getLong(ACCURATE_APP_LAUNCH_TIMESTAMP_OF_FIRST, 0)
            val firstLaunchCal = Calendar.getInstance(TimeZone.getDefault())
            firstLaunchCal.timeInMillis = firstLaunchTime
            // 首个启动日期已经过了一天，第二天启动才会上报
            if (isTomorrow(firstLaunchCal)) {
                reportAppsFlyer("day2_open_main_page")
                CommonPref.instance().putBoolean(ACCURATE_APP_DAY2_OPEN_MAIN, true)
            }
        }
    }


    /**
     * Matches startCal against yesterday by year and day-of-year; add() rolls the year back, so a
     * first open on the last day of a year still matches on the first day of the next.
     */
    fun isTomorrow(startCal: Calendar): Boolean {
        val todayCal = Calendar.getInstance()
        todayCal.add(Calendar.DATE, -1)

        //昨日
        val year = todayCal[Calendar.YEAR]
        val dayOfYear = todayCal[Calendar.DAY_OF_YEAR]

        return year == startCal[Calendar.YEAR] && dayOfYear == startCal[Calendar.DAY_OF_YEAR]

    }

    /**
     * Params may be null; the event is tracked with the application context from RuntimeContext,
     * not the Activity.
     */
    override fun reportAppsFlyer(eventKey: String, params: Map<String, Any>?) {
        AppsFlyerLib.getInstance()
            .trackEvent(RuntimeContext.getApplicationContext(), eventKey, params)
    }

    fun isAppFirstLaunch(): Boolean {
        return 1 == CommonPref.instance().getInt(ACCURATE_APP_LAUNCH_TIME_OF_THIS_ROUND, 1)
    }

    companion object {
        const val ACCURATE_APP_DAY2_OPEN_MAIN = "ACCURATE_APP_DAY2_OPEN_MAIN"
        const val ACCURATE_APP_LAUNCH_TIMESTAMP_OF_FIRST = "ACCURATE_APP_LAUNCH_TIMESTAMP_OF_FIRST"
        private const val TAG = "AppsFlyerServiceImpl"
    }
}
