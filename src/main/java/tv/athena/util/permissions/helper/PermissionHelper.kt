/*
 * Shared helpers for runtime permission requests: a lazily created main-thread handler, permission
 * checkers, a lookup that reuses or attaches a headless PermissionsFragment, and filters that
 * return which permissions are denied or flagged for a rationale. MPermissionRequest uses them in
 * order: denied permissions first, then the rationale subset of those, then a request through the
 * fragment.
 */
package tv.athena.util.permissions.helper

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Build.VERSION_CODES.M
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentManager
import tv.athena.util.permissions.storage.DoubleChecker
import tv.athena.util.permissions.storage.StandardChecker
import tv.athena.util.permissions.storage.StrictChecker

object PermissionHelper {

    const val PERMISSION_FRAGMENT_TAG = "permission_fragment_tag"

    val MAIN_HANDLER by lazy {
        Handler(Looper.getMainLooper())
    }


    val STANDARD_CHECKER = StandardChecker()

    val STRICT_CHECKER by lazy {
        StrictChecker()
    }

    val DOUBLE_CHECKER by lazy {
        DoubleChecker()
    }

    fun getPermissionsFragment(fragmentManager: FragmentManager): PermissionsFragment {
        // Looking the fragment up by tag keeps one PermissionsFragment per FragmentManager, and
        // commitNow attaches a new one synchronously, so it is already added when the caller
        // requests permissions.
        val fragment = fragmentManager.findFragmentByTag(PERMISSION_FRAGMENT_TAG)
        var permissionsFragment: PermissionsFragment? = fragment as? PermissionsFragment
        if (permissionsFragment == null) {
            permissionsFragment = PermissionsFragment()
            fragmentManager.beginTransaction().add(permissionsFragment, PERMISSION_FRAGMENT_TAG)
                .commitNow()
        }
        return permissionsFragment
    }

    fun getDeniedPermissions(context: Context, vararg permissions: String): MutableList<String> {
        // Below M the strict checker decides; from M on the standard checker does.
        val checker = if (Build.VERSION.SDK_INT < M) STRICT_CHECKER else STANDARD_CHECKER
        val deniedPermissions = mutableListOf<String>()
        for (permission in permissions) {
            // Input order is kept, and a permission passed twice is listed twice if denied.
            if (!checker.isGranted(context, permission)) {
                deniedPermissions.add(permission)
            }
        }
        return deniedPermissions
    }

    @TargetApi(M)
    fun getRationalePermissions(
        activity: Activity,
        vararg permissions: String
    ): MutableList<String> {
        // Returns only the permissions for which the activity reports a rationale should be shown,
        // or an empty list if there are none.
        val rationaleList = ArrayList<String>(1)
        for (permission in permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                rationaleList.add(permission)
            }
        }
        return rationaleList

    }
}
