/*
 * On API 28 and above, uses reflection on private framework members so the process treats its
 * hidden API warning dialog as already shown. Each step catches and prints its own exception, so
 * if the first step fails the second still runs.
 */
package gs.template.common.launch

import android.os.Build

object AndroidPUtils {

    /**
     * 9.0及以上系统关闭隐藏API警告弹窗
     */
    fun closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                val aClass = Class.forName("android.content.pm.PackageParser\$Package")
                val declaredConstructor = aClass.getDeclaredConstructor(String::class.java)
                declaredConstructor.isAccessible = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val cls = Class.forName("android.app.ActivityThread")
                val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
                declaredMethod.isAccessible = true
                val activityThread = declaredMethod.invoke(null)
                val mHiddenApiWarningShown =
                    cls.getDeclaredField("mHiddenApiWarningShown")
                mHiddenApiWarningShown.isAccessible = true
                // Setting the flag on the object returned by currentActivityThread marks the
                // warning as already shown for this process.
                mHiddenApiWarningShown.setBoolean(activityThread, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
