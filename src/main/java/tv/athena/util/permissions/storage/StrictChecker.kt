package tv.athena.util.permissions.storage

import android.Manifest
import android.content.Context

/**
 * Tries what the permission allows (for those that have a PermissionTest); a failure means denied.
 * Permissions without a test count as granted.
 */
class StrictChecker : PermissionChecker {
    override fun isGranted(context: Context, permission: String): Boolean = try {
        when (permission) {
            Manifest.permission.READ_CALL_LOG -> CallLogReadTest(context).test()
            Manifest.permission.WRITE_CALL_LOG -> CallLogWriteTest(context).test()
            Manifest.permission.RECORD_AUDIO -> RecordAudioTest(context).test()
            else -> true
        }
    } catch (t: Throwable) {
        false
    }
}
