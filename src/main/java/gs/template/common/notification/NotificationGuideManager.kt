/*
 * Decides whether to show a dialog that asks the user to turn on notifications, and shows it. Two
 * preference entries drive the decision: the time of the first call, and a comma-separated list of
 * millisecond timestamps with one entry added each day the dialog is shown. It stays silent until
 * three days after that first call, while notifications are on, and more than once a day, and it
 * pauses after a streak of shown days.
 */
package gs.template.common.notification

import android.support.v4.app.FragmentActivity
import gs.template.common.R
import gs.template.util.TimeUtils
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.widget.ConfirmDialog
import tv.athena.klog.api.Logger
import java.util.Calendar

object NotificationGuideManager {
    private const val TAG = "NotificationGuideManager"

    /**
     * Holds the time of the first showGuideIfNeed call; 0 means it has not been stored yet.
     */
    private const val SP_FIRST_RECORD_TIME = "sp_first_record_time"
    /**
     * Comma-separated millisecond timestamps, one for each day the dialog was shown, oldest first.
     */
    private const val SP_KEY = "sp_record_day"

    private const val ONE_DAY = 86400000L


    @JvmStatic
    fun showGuideIfNeed(activity: FragmentActivity): Boolean {
        val firstRecordTime = SharedPrefUtils.getLong(SP_FIRST_RECORD_TIME, 0)
        //save first val.
        if (firstRecordTime == 0L) {
            SharedPrefUtils.put(SP_FIRST_RECORD_TIME, System.currentTimeMillis())
            //first record return false
            return false
        }

        val diffFromFirstTime = System.currentTimeMillis() - firstRecordTime

        //more than three days have passed since the first record.
        if (diffFromFirstTime > 259200000L) {
            if (NotificationUtil.isNotificationEnabled()) {
                Logger.w(TAG, "has notification permission.don't show dialog")
                return false
            }
            val recordDay = SharedPrefUtils.getString(SP_KEY, "")
            if (recordDay.isNullOrEmpty()) {
                Logger.w(TAG, "first record.")
                SharedPrefUtils.put(SP_KEY, System.currentTimeMillis().toString())

            } else {
                // Each entry must parse as a Long; otherwise toLong throws NumberFormatException,
                // and a blank piece does the same.
                val split = recordDay.split(",").map { s ->
                    s.toLong()
                };
                if (split.isNotEmpty()) {
                    // Only the newest entry is checked, because entries are appended in time
                    // order.
                    if (TimeUtils.isToday(split.last())) {
                        Logger.w(TAG, "today is show dialog already.")
                        return false
                    }
                    val records = split.toList()
                    val minOrNull = getConsecutivesTime(records)
                    // After a streak of three or more shown days, the dialog pauses until the
                    // oldest stored entry is more than seven days old.
                    if (minOrNull >= 3) {
                        Logger.w(TAG, "consecutives time more than 3 day.")
                        if (!isOverSevenDay(records.first(), System.currentTimeMillis())) {
                            Logger.w(TAG, "last show in seven day.")
                            return false
                        }
                    }
                }
                // Today is recorded before the dialog shows, so a second call on the same day
                // stops at the isToday check.
                SharedPrefUtils.put(SP_KEY, recordDay + "," + System.currentTimeMillis())
            }
            Logger.w(TAG, "show notification guide dialog.")
            showDialog(activity)
            return true
        }
        return false
    }

    /**
     *  get consecutive days
     */
    @JvmStatic
    private fun getConsecutivesTime(time: List<Long>): Int {
        var recordCalendar = mutableListOf<Calendar>()
        time.forEach {
            val calendarTo = Calendar.getInstance()
            calendarTo.time = TimeUtils.millis2Date(it)
            val calendar = Calendar.getInstance();
            // Zeroing first clears milliseconds, which set() leaves untouched. Each entry then
            // lands on local midnight of its calendar day.
            calendar.timeInMillis = 0;
            calendar.set(calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
            recordCalendar.add(calendar)
        }
        if (recordCalendar.isEmpty()) return 0
        if (recordCalendar.size == 1) return 1
        var max = 0
        val normal = 1
        var cal = 1
        // Finds the longest run of neighbouring entries that are one calendar day apart, in stored
        // order. For days 1, 2, 3, 5 the run goes 2, 3, 1, so the result is 3. Two entries on the
        // same day reset the run to 1.
        for (index in 1 until recordCalendar.size) {
            val before = recordCalendar[index - 1];
            val current = recordCalendar[index]
            val nextDay = before.clone() as Calendar
            nextDay.add(Calendar.DAY_OF_MONTH, 1)
            // Adding a day to the previous midnight and then comparing year and day-of-year also
            // matches across month and year ends.
            cal = if (nextDay.get(Calendar.YEAR) == current.get(Calendar.YEAR) && nextDay.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR)) {
                cal + 1
            } else {
                normal
            }
            if (cal >= max) {
                max = cal
            }
        }
        return  max
    }

    @JvmStatic
    private fun showDialog(activity: FragmentActivity) {
        ConfirmDialog.Builder()
                .content(activity.getString(R.string.guide_notification_contente))
                .confirmText(activity.getString(R.string.video_crop_yes))
                .cancelText(activity.getString(R.string.video_crop_cancel))
                .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                    override fun onConfirm() {
                        // Confirming opens the notification settings; no cancel listener is set.
                        NotificationUtil.openNotificationSettings(activity)
                    }
                })
                .build()
                .show(activity);
    }

    private fun isOverSevenDay(date1: Long, date2: Long): Boolean {
        val diff = date2 - date1
        // 604800000 ms is seven days; exactly seven days counts as not over.
        return diff > 604800000L
    }
}
