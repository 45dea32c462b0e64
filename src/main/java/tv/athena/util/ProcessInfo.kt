/*
 * Gets the current process's name from the platform on API 28 and later, else from AppGlobals.
 */
package tv.athena.util

import android.app.Application
import android.os.Build

/**
 * Facts about the running process.
 */
object ProcessInfo {

    @JvmStatic
    fun getProcessName(): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else AppGlobals.sProcessName
}
