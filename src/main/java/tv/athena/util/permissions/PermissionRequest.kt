/*
 * Builds the request through PermissionRequestFactory from the activity and the permissions,
 * copied from the vararg into an array; the caller then adds the callbacks and calls start.
 */
package tv.athena.util.permissions

import android.support.v4.app.FragmentActivity
import tv.athena.util.permissions.request.IPermissionRequest
import tv.athena.util.permissions.request.PermissionRequestFactory

/**
 * Entry point: requestPermissions(activity, ...).onGranted { }.onDenied { }.start()
 */
class PermissionRequest {
    companion object {
        fun requestPermissions(activity: FragmentActivity, vararg permissions: String): IPermissionRequest<List<String>> =
            PermissionRequestFactory.createRequestFactory(activity, arrayOf(*permissions))
    }
}
