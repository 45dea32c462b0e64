/*
 * Compares the platform's answer from ContextCompat.checkSelfPermission with PERMISSION_GRANTED;
 * any other result gives false.
 */
package tv.athena.util.permissions.storage

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat

/**
 * What the system reports for the permission.
 */
class StandardChecker : PermissionChecker {
    override fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
