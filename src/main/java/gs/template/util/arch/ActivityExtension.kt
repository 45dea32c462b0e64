/*
 * Skips finishing or destroyed activities; runs the block inline on the main thread, else posts it
 * to the decor view.
 */
package gs.template.util.arch

import android.app.Activity
import android.os.Looper

fun Activity.lifecycleSafe(run: () -> Unit) {
    if (isDestroyed || isFinishing) {
        return
    }

    if (Looper.getMainLooper() == Looper.myLooper()) {
        run()
    } else {
        window?.decorView?.post(run)
    }
}
