/*
 * Schedules a repeating wall-clock alarm that broadcasts RefreshConfigReceiver.ACTION, with its
 * period read from the AppConfig key "refresh_interval_time". init starts a one-time setup that
 * registers a receiver for that action, sets the alarm and listens for changes to the key. When
 * the key changes, the alarm is rebuilt with the new period.
 */
package tv.athena.config.manager.trigger

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.callback.ConfigKeyListener
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals
import java.util.concurrent.TimeUnit
import tv.athena.util.taskexecutor.CoroutinesTask

class RefreshConfigTimer {

    /**
     * Set before the delayed setup runs, so later init calls do nothing even while that setup is
     * still pending.
     */
    private var hadInit = false
    /**
     * Same request code and same intent on each call, so every call addresses one PendingIntent,
     * which FLAG_UPDATE_CURRENT reuses.
     */
    private val JOB_ID_REFRESH_CONFIG = 11112222

    fun init() {
        if (!hadInit) {
            hadInit = true
            asyncInit()
        }
    }

    @SuppressLint("CheckResult")
    private fun asyncInit() {
        // Runs one second later: registers the alarm's receiver, sets the refresh alarm and listens for interval changes
        CoroutinesTask {
            AppGlobals.getContext()?.registerReceiver(RefreshConfigReceiver(), IntentFilter(RefreshConfigReceiver.ACTION))
            setRefreshConfigAlarm()
            registerConfigChangedEvent()
        }.runDelay(1000)
    }

    private fun setRefreshConfigAlarm() {
        var app = AppGlobals.getContext()
        // With no application context, no alarm is set.
        if (app != null) {
            setRepeatingAlarm(app)
        }
    }

    private fun setRepeatingAlarm(context: Context) {
        Logger.i("AppConfig", "set repeating refresh config Alarm  ")
        val intent = Intent(RefreshConfigReceiver.ACTION)
        val pendingIntent = PendingIntent.getBroadcast(
                context, JOB_ID_REFRESH_CONFIG, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The configured interval is in seconds
        val interval = (AppConfig.getLong("refresh_interval_time", TimeUnit.HOURS.toSeconds(6)) * 1000)

        alarmMgr.cancel(pendingIntent)
        // Cancelling first makes a new interval replace the old schedule; RTC fires the first
        // broadcast right away, then every interval ms.
        alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendingIntent)
    }

    private fun registerConfigChangedEvent() {
        Logger.i("AppConfig", "register Key %s Changed Event! ", "refresh_interval_time")
        AppConfig.registerKeyChanged("refresh_interval_time", object : ConfigKeyListener{
            // The passed value is unused; setRefreshConfigAlarm rereads the key.
            override fun keyChanged(valuse: String) {
                Logger.i("AppConfig", "Key %s Changed! ", "refresh_interval_time")
                setRefreshConfigAlarm()
            }

        })
    }

}
