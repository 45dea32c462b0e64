package tv.athena.util

import android.app.Application

/**
 * Facts about the running process.
 */
object ProcessInfo {

    @JvmStatic
    fun getProcessName(): String? = Application.getProcessName()
}
