/*
 * Holds the callbacks that permission requests share. onGranted and onDenied store an action and
 * return this same request, so a caller can chain them before start. Subclasses later read
 * mGranted and mDenied. getRationale fills mRationale lazily and caches it, so the default is
 * created only once.
 */
package tv.athena.util.permissions.request

import android.content.Context
import tv.athena.util.permissions.helper.Action
import tv.athena.util.permissions.helper.Rationale

abstract class BasePermissionRequest<T> : IPermissionRequest<T> {

    var mRationale: Rationale<T>? = null

    var mGranted: Action<T>? = null
    var mDenied: Action<T>? = null

    override fun onGranted(granted: Action<T>): IPermissionRequest<T> {
        mGranted = granted
        return this
    }

    override fun onDenied(denied: Action<T>): IPermissionRequest<T> {
        mDenied = denied
        return this
    }

    /** Returns the rationale, creating a default one that simply continues the request. */
    fun getRationale(): Rationale<T> {
        if (mRationale == null) {
            mRationale = object : Rationale<T> {
                override fun showRationale(context: Context, data: T, executor: RequestExecutor) {
                    executor.execute()
                }
            }
        }
        return mRationale!!
    }

}
