/*
 * Keeps a list of the app's live activities and a running count of started activities, both driven
 * by the lifecycle callbacks that registerActivityLifecycle installs on the Application. Created
 * activities are added to the list and destroyed ones are removed. Each start adds one to the
 * count and each stop takes one away. The list and the count stay empty and zero until
 * registration, so the queries depend on it being called early.
 */
package gs.template.list.home

import android.app.Activity
import android.app.Application
import android.os.Bundle
import gs.template.util.IActivityLifecycleService
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.Logger

@ServiceRegister
class ActivityLifecycleImpl : IActivityLifecycleService {


    companion object {
    }

    /**
     * Returns the backing list itself, not a copy, so the caller sees later adds and removes made
     * by the callbacks.
     */
    override fun getActivities(): ArrayList<Activity> {
        return activities
    }

    private val activities = ArrayList<Activity>()

    /**
     * Matches any tracked activity whose local class name merely contains MainActivity and is not
     * curActivity itself, so an empty list, or a list holding only curActivity, gives false.
     */
    override fun existOtherMainActivityInTask(curActivity: Activity): Boolean{
        for (activity in activities){
            if (activity.localClassName.contains("MainActivity") && activity != curActivity){
                return true
            }
        }

        return false
    }
    /**
     * Each call registers one more callback object, and each object updates the same list and
     * count.
     */
    override fun registerActivityLifecycle(application: Application) {
        application.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                    Logger.d("ActivityLifecycleImpl", "onActivityPaused:$activity")
                }

                override fun onActivityResumed(activity: Activity) {
                    Logger.d("ActivityLifecycleImpl", "onActivityResumed:$activity")
                }

                override fun onActivityStarted(activity: Activity) {
                    Logger.d("ActivityLifecycleImpl", "onActivityStarted:$activity")
                    // Started and stopped calls pair up, e.g. A started (1), B started (2), A
                    // stopped (1), B stopped (0).
                    curActivityCount++
                }

                override fun onActivityDestroyed(activity: Activity) {
                    Logger.i("ActivityLifecycleImpl", "onActivityDestroyed:$activity")
                    // Dropping the activity on destroy keeps the list limited to activities that
                    // have not yet been destroyed.
                    activities.remove(activity)
                }

                override fun onActivitySaveInstanceState(
                    activity: Activity?,
                    outState: Bundle?
                ) {
                    Logger.i(
                        "ActivityLifecycleImpl",
                        "onActivitySaveInstanceState:$activity Bundle: ${outState?.size()}}"
                    )
                }

                override fun onActivityStopped(activity: Activity?) {
                    Logger.d("ActivityLifecycleImpl", "onActivityStopped:$activity")
                    curActivityCount--
                }

                override fun onActivityCreated(
                    activity: Activity?,
                    savedInstanceState: Bundle?
                ) {
                    Logger.i(
                        "ActivityLifecycleImpl",
                        "onActivityCreated:$activity  Bundle:${savedInstanceState?.size()}"
                    )
                    // A null activity is skipped rather than added.
                    activity?.let {
                        activities.add(activity)
                    }
                }
            })
    }

    private var curActivityCount: Int = 0

    override fun getAppIsBackGround(): Boolean {
        Logger.i("ActivityLifecycleImpl", "checkGroundBackGround $curActivityCount")
        // The app counts as background at zero or below, which includes the time before any
        // activity has started.
        if (curActivityCount <= 0) {
            return true
        }
        return false
    }

    override fun getAppForegroundLaunch(): Boolean {
        // Gives true whatever the lifecycle state.
        return true
    }

}
