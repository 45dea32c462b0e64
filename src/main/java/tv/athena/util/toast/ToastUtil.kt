package tv.athena.util.toast

import android.widget.Toast
import tv.athena.util.AppGlobals

/**
 * Short messages on screen, shown with the application context (call on the main thread).
 */
object ToastUtil {

    @JvmStatic
    fun showToast(resId: Int) = showToast(resId, Toast.LENGTH_SHORT)

    @JvmStatic
    fun showToast(text: String?) {
        Toast.makeText(AppGlobals.getAppContext(), text, Toast.LENGTH_SHORT).show()
    }

    /** [duration]: Toast.LENGTH_SHORT or LENGTH_LONG. */
    @JvmStatic
    fun showToast(resId: Int, duration: Int) {
        Toast.makeText(AppGlobals.getAppContext(), resId, duration).show()
    }

    @JvmStatic
    fun showToast(resId: Int, gravity: Int, duration: Int, yOffset: Int) {
        val toast = Toast.makeText(AppGlobals.getAppContext(), resId, duration)
        toast.setGravity(gravity, 0, yOffset)
        toast.show()
    }
}

/** Shows this string resource as a toast. */
fun Int.showToast() = ToastUtil.showToast(this)

/** Shows this text as a toast. */
fun String.showToast() = ToastUtil.showToast(this)
