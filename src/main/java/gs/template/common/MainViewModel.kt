/*
 * Holds main-screen state: it builds a tab bar from tabRegister's tab list and sends tab clicks
 * through selectTabIndexLiveData, and it decides whether to open the subscription screen through
 * IBillingProxyService. That decision reads show_sub_config, or the ShowGuideConfig defaults when
 * it is empty. It keeps counters and timestamps in SharedPrefUtils, so each call's result depends
 * on earlier calls, across launches too. tabRegister must be set before createTabIfNeed, or no bar
 * is built.
 */
package gs.template.common

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.support.annotation.Keep
import android.support.v4.app.ActivityCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ai.fly.settings.festival.IFestivalService
import gs.template.util.AppConfigSpeedUpHelper
import gs.template.util.GsonUtil
import gs.template.util.TimeUtils
import gs.template.util.pref.SharedPrefUtils
import mt.service.billing.BillingIntentBuilder
import mt.service.billing.IBillingProxyService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

    }

    /**
     * Its tabList drives the bar; a null register, a null list or a list of at most one tab means
     * no bar is built.
     */
    var tabRegister: TabRegister? = null

    /**
     * Emitted as the initial selection once the bar is built.
     */
    var lastTabIndex = 0

    val selectTabIndexLiveData = MutableLiveData<Int>()

    var hasShowNotificationDialog = false

    var hasShowPendingDialog = false

    var hasShowSubActivity = false

    /**
     * Limits for the subscription prompt: firstDayShow caps shows on the first-init day,
     * firstIntervalHour is the minimum gap between those shows, and totalShow caps all shows.
     */
    @Keep
    class ShowGuideConfig {
        val firstDayShow = 3

        val firstIntervalHour = 1f

        val totalShow = 5
    }

    fun createTabIfNeed(context: Context, stub: ViewStub?): View? {
        // Elvis binds tighter than <=, so this reads (size ?: 1) <= 1, and a missing list counts
        // as one tab.
        if (tabRegister?.tabList?.size ?: 1 <= 1) {
            return null
        }
        // A null stub returns null; a root that is not a LinearLayout returns null even though the
        // stub has already been inflated.
        val tabBar = stub?.inflate() ?: return null
        if (tabBar !is LinearLayout) {
            return null
        }

        tabRegister?.tabList?.forEachIndexed { index, tab ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_main_tab, null, false)
            // Wrap width plus weight 1 splits the bar's leftover width equally among the tabs.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val icon = itemView.findViewById<ImageView>(R.id.tab_icon)
            val name = itemView.findViewById<TextView>(R.id.tab_name)
            icon?.setImageDrawable(ActivityCompat.getDrawable(context, tab.tabIcon))
            name?.text = context.getString(tab.tabName)
            itemView.setOnClickListener {
                selectTabIndexLiveData.value = index
            }
            layoutParams.weight = 1f
            tabBar.addView(itemView, layoutParams)
        }

        // setValue must run on the main thread, and it emits the starting tab right after the
        // items are added.
        selectTabIndexLiveData.value = lastTabIndex
        return tabBar
    }

    init {
        // The returned service is discarded, so only the lookup itself happens here.
        Axis.getService(IFestivalService::class.java)
    }

    /**
     * Returns true only when it opens the subscription screen. Example with the defaults (3, 1h,
     * 5): the first call shows at 10:00 (count 1); 10:30 is refused because the gap is at most 1h;
     * 11:05 shows (count 2); 12:10 shows (count 3); later calls that day are refused. On later
     * days at most one show per calendar day, until the count reaches 5.
     */
    fun showSubActivityIfNeed(context: Activity): Boolean {
        val service = Axis.getService(IBillingProxyService::class.java) ?: return false
        if (service.isPurchased()) {
            Logger.w("MainViewModel", "user is purchased")
            return false
        }
        var configJson = AppConfigSpeedUpHelper.getString("show_sub_config", "")

        val showConfig: ShowGuideConfig = if (configJson.isEmpty()) {
            ShowGuideConfig()
        } else {
            // Malformed JSON returns false here instead of falling back to the defaults.
            try {
                GsonUtil.fromJson<ShowGuideConfig>(configJson, ShowGuideConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        // Comma-separated epoch millis, one entry per show; only the last entry is read below.
        val showTime = SharedPrefUtils.getString("sp_show_sub_time", "")
        if (showTime.isNullOrEmpty()) {
            Logger.w("MainViewModel", "showtime = $showTime")
            // This branch skips the count and interval checks, so the first recorded show happens
            // whatever the config says.
            SharedPrefUtils.put("sp_show_count", 1)
            SharedPrefUtils.put("sp_show_sub_time", "${System.currentTimeMillis()}")
            service.justGotoSubActivity(context, BillingIntentBuilder().setFrom("11").setAdFrom("").build())
        } else {
            val showCount = SharedPrefUtils.getInt("sp_show_count", 0)
            if (showCount >= showConfig.totalShow) {
                Logger.w("MainViewModel", "showCount = $showCount, totalShow = ${showConfig.totalShow}")
                return false
            }
            // If nothing stored it earlier, the first-init time is written on the first call that
            // already finds a recorded show time.
            var firstInitTime = SharedPrefUtils.getLong("sp_first_init_time", 0L)
            if (firstInitTime == 0L) {
                firstInitTime = System.currentTimeMillis()
                SharedPrefUtils.put("sp_first_init_time", firstInitTime)
            }
            //只有初始化当天走后面的间隔逻辑，非初始化当天只会进一次
            if (TimeUtils.isToday(firstInitTime)) {
                if (showCount >= showConfig.firstDayShow) {
                    Logger.w("MainViewModel", "first day, showCount = $showCount, totalShow = ${showConfig.totalShow}")
                    return false
                }
                val lastTime = showTime.split(",").last()
                val now = System.currentTimeMillis()
                // firstIntervalHour is a Float in hours, so 1f gives 3,600,000 ms; a gap exactly
                // equal to it still blocks.
                if ((now - lastTime.trim().toLong()) <= (showConfig.firstIntervalHour * 3600 * 1000)) {
                    Logger.w("MainViewModel", "last show in firstIntervalHour: ${showConfig.firstIntervalHour}")
                    return false
                }
            } else {
                val lastTimeStr = showTime.split(",").last()
                if (TimeUtils.isToday(lastTimeStr.trim().toLong())) {
                    Logger.w("MainViewModel", "no first day, already show")
                    return false
                }
            }
            // The count and the appended time are saved before the screen is opened.
            SharedPrefUtils.put("sp_show_count", showCount + 1)
            SharedPrefUtils.put("sp_show_sub_time", "$showTime,${System.currentTimeMillis()}")
            service.justGotoSubActivity(context, BillingIntentBuilder().setFrom("11").setAdFrom("").build())
        }
        return true
    }

    override fun onCleared() {
        super.onCleared()
        Logger.w("MainViewModel", "main viewmodel onClear()")
    }
}
