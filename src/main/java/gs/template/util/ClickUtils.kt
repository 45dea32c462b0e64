/*
 * Debounces clicks per view id by recording each click time in a SparseLongArray and comparing it
 * with the previous click on that id.
 */
package gs.template.util

import android.util.SparseLongArray
import android.view.View

/**
 * 防止快速连续点击
 */
object ClickUtils {
    private const val MAX_TIME = 500L
    private val viewSparseArray = SparseLongArray()

    fun isFastClick(v: View): Boolean {
        return isFastClick(v, MAX_TIME)
    }

    fun isFastClick(v: View, time: Long): Boolean {
        if (time <= 0) {
            return false
        }

        val key = v.id
        val lastTime = viewSparseArray.get(key, 0)
        val currentTime = System.currentTimeMillis()
        // The time is stored even for fast clicks, so with the 500 ms limit, taps at t, t+400 and
        // t+800 make the second and third both fast.
        viewSparseArray.put(key, currentTime)
        return currentTime - lastTime < time
    }
}
