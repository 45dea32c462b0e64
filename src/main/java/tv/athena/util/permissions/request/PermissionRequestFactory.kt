/*
 * Picks the request type by platform level: API 23 (M) and above gets MPermissionRequest, and
 * anything older gets LPermissionRequest.
 */
package tv.athena.util.permissions.request

import android.os.Build
import android.support.v4.app.FragmentActivity

object PermissionRequestFactory {

    fun createRequestFactory(activity: FragmentActivity, mPermissions: Array<String>): IPermissionRequest<List<String>> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissionRequest(activity, mPermissions)
        } else LPermissionRequest(activity, mPermissions)
    }

}
