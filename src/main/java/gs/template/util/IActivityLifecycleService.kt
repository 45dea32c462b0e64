package gs.template.util

import android.app.Activity
import android.app.Application

/**
 * Keeps the app's live activities and whether the app is in the background
 * (implemented by gs.template.list.home.ActivityLifecycleImpl).
 */
interface IActivityLifecycleService {

    fun getActivities(): ArrayList<Activity>

    fun existOtherMainActivityInTask(curActivity: Activity): Boolean

    fun registerActivityLifecycle(application: Application)

    fun getAppIsBackGround(): Boolean

    fun getAppForegroundLaunch(): Boolean
}
