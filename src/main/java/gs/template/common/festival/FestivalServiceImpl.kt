/*
 * Implements IFestivalService by driving a FestivalManager and holding its current refresh in one
 * Disposable. Construction starts refresh(false, null). addIndiaFestival replaces that refresh
 * with refresh(true, listener), but only if hasAdd is false and the stored preference is on.
 * removeIndiaFestival disposes the current refresh, hands calendar cleanup to ListenerTask on the
 * IO pool and clears hasAdd. The remaining methods read or write the reminder preference and tag
 * action paths with a query parameter.
 */
package gs.template.common.festival

import android.arch.lifecycle.LiveData
import android.content.Context
import android.net.Uri
import com.ai.fly.settings.festival.IFestivalService
import gs.template.common.calendar2.CalendarManager
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.taskexecutor.YYTaskExecutor
import io.reactivex.disposables.Disposable
import mt.service.festival.Festival
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger

/**
 * see [IFestivalService]
 */
@ServiceRegister
class FestivalServiceImpl : IFestivalService {
    private val festivalManager: FestivalManager = FestivalManager()
    private var disposable: Disposable? = null
    /**
     * Set by addIndiaFestival and cleared by removeIndiaFestival, so repeated adds do nothing
     * until a remove.
     */
    private var hasAdd = false

    init {
        disposable = festivalManager.refresh(false, null)
    }

    override fun addIndiaFestival(context: Context?, listener: IFestivalService.ICompeleteListener?) {
        if (hasAdd) {
            return
        }
        if (!indiaFestivalReminderOpen()) {
            Logger.w(TAG, "用户关闭了节日闹钟")
            return
        }
        hasAdd = true
        Logger.i(TAG, "IndiaFestivalService addIndiaFestival")
        // The earlier refresh is disposed before the new one is stored, so only one refresh is
        // held at a time.
        disposable?.dispose()
        disposable = festivalManager.refresh(true, listener)
    }

    override fun removeIndiaFestival(context: Context?, listener: IFestivalService.ICompeleteListener?) {
        Logger.i(TAG, "SettingService removeIndiaFestival")
        disposable?.dispose()
        YYTaskExecutor.getIOThreadPool().execute(ListenerTask(listener))
        hasAdd = false
    }

    override fun checkCalendarAccount(context: Context?): Int {
        return CalendarManager.checkCalendarAccount(context)
    }

    override fun getFestivalLiveData(): LiveData<List<Festival>> {
        return festivalManager.festivalLiveData()
    }

    override fun indiaFestivalReminderOpen(): Boolean {
        // Defaults to true, so reminders count as open until false is stored.
        return SharedPrefUtils.getBoolean(KEY_FESTIVAL_REMINDER, true)
    }

    override fun setIndiaFestivalReminderOpen(open: Boolean) {
        SharedPrefUtils.put(KEY_FESTIVAL_REMINDER, open)
    }

    override fun hasIndiaFestivalReminderTag(actionPath: String): Boolean {
        val parse = Uri.parse(actionPath)
        val actionTag = parse.getQueryParameter(KEY_ACTION_TAG)
        Logger.i(TAG, "action tag = $actionTag")
        return KEY_INDIA_FESTIVAL_TAG == actionTag
    }

    override fun appendIndiaFestivalReminderTag(originActionPath: String): String {
        return "${originActionPath}&${KEY_ACTION_TAG}=${KEY_INDIA_FESTIVAL_TAG}"
    }

    companion object {
        private const val TAG = "FestivalServiceImp"
        private const val KEY_FESTIVAL_REMINDER = "festival_reminder"
        private const val KEY_ACTION_TAG = "action_tag"
        private const val KEY_INDIA_FESTIVAL_TAG = "festival"
    }
}
