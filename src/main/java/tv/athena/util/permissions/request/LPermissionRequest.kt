/*
 * Checks permissions without prompting the user. If none are denied, the granted action receives
 * the full list; otherwise the denied action receives only the denied permissions.
 */
package tv.athena.util.permissions.request

import android.content.Context
import tv.athena.util.permissions.helper.PermissionHelper
import java.util.Arrays

class LPermissionRequest(private val context: Context, val mPermissions: Array<String>) : BasePermissionRequest<List<String>>() {

    override fun start() {
        val deniedPermissions = PermissionHelper.getDeniedPermissions(context, *mPermissions)
        if (deniedPermissions.isEmpty()) {
            val permissionList = Arrays.asList(*mPermissions)
            // If the granted action throws, the same full list goes to the denied action instead.
            try {
                mGranted?.let { it.onAction(permissionList) }
            } catch (e: Exception) {
                mDenied?.let { it.onAction(permissionList) }
            }
        } else {
            mDenied?.let { it.onAction(deniedPermissions) }
        }
    }


}
