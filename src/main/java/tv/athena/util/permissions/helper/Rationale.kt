package tv.athena.util.permissions.helper

import android.content.Context
import tv.athena.util.permissions.request.RequestExecutor

/**
 * Shown before the system asks again for permissions the user refused; it calls
 * executor.execute() to go on with the request.
 */
interface Rationale<T> {
    fun showRationale(context: Context, data: T, executor: RequestExecutor)
}
