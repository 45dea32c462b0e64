package tv.athena.util.permissions.storage

import android.content.Context

/**
 * Granted only when both the system says so and trying it works.
 */
class DoubleChecker : PermissionChecker {
    private val standard = StandardChecker()
    private val strict = StrictChecker()

    override fun isGranted(context: Context, permission: String): Boolean =
        standard.isGranted(context, permission) && strict.isGranted(context, permission)
}
