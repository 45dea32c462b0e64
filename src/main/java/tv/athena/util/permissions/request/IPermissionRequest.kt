package tv.athena.util.permissions.request

import tv.athena.util.permissions.helper.Action

/**
 * A permission request: set the callbacks, then start().
 */
interface IPermissionRequest<T> {
    fun onGranted(granted: Action<T>): IPermissionRequest<T>

    fun onDenied(denied: Action<T>): IPermissionRequest<T>

    fun start()
}
