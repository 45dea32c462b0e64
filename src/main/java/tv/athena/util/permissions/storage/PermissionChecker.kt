package tv.athena.util.permissions.storage

import android.content.Context

/**
 * Tells whether a permission is granted (PermissionHelper picks one by API level).
 */
interface PermissionChecker {
    fun isGranted(context: Context, permission: String): Boolean
}
