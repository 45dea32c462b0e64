/*
 * Runs one permission request for a FragmentActivity. start() collects the denied permissions and
 * then either reports everything as granted, shows a rationale with itself as the executor, or
 * calls execute() directly. execute() sends the denied permissions through the shared headless
 * fragment. The result returns through onRequestPermissionsResult and is dispatched on the main
 * thread to either the granted or the denied action.
 */
package tv.athena.util.permissions.request

import android.content.pm.PackageManager
import android.support.v4.app.FragmentActivity
import tv.athena.util.permissions.helper.PermissionHelper

/**
 * [MPermissionRequest]
 * used for [FragmentActivity]
 */
class MPermissionRequest(
    private val fragmentActivity: FragmentActivity,
    private val mPermissions: Array<out String>
) : BasePermissionRequest<List<String>>(),
    IRequestExecutor,
    IPermissionRequestListener {

    /**
     * Null until start() runs, so execute() must not be called before start().
     */
    private var mDeniedPermissions: Array<String>? = null

    override fun start() {
        mDeniedPermissions = PermissionHelper.getDeniedPermissions(fragmentActivity, *mPermissions).toTypedArray()

        val denied = mDeniedPermissions
        if (denied != null && denied.isNotEmpty()) {
            val rationalePermissions = PermissionHelper.getRationalePermissions(fragmentActivity, *denied)
            if (rationalePermissions.isNotEmpty()) {
                getRationale().showRationale(fragmentActivity, rationalePermissions, this)
            } else {
                execute()
            }
        } else {
            // With nothing denied, the granted action receives the full original list.
            mGranted?.onAction(mPermissions.asList())
        }
    }

    override fun execute() {
        PermissionHelper.getPermissionsFragment(
            fragmentActivity.supportFragmentManager
        ).requestPermissions(mDeniedPermissions!!, this)
    }

    private fun dispatchResult(permissions: Array<out String>, grantResults: IntArray) {
        val denideResults = mutableListOf<String>()
        // Results are matched to permissions by position; for example, [CAMERA, RECORD_AUDIO] with
        // results [GRANTED, DENIED] gives [RECORD_AUDIO], and only the denied action fires.
        for (i in grantResults.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denideResults.add(permissions[i])
            }
        }
        if (denideResults.isEmpty()) {
            // Here the granted action receives only the permissions that were actually requested,
            // meaning the denied subset from start(), not the original list.
            mGranted?.onAction(permissions.asList())
        } else {
            mDenied?.onAction(denideResults)
        }
    }

    override fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        // The dispatch is posted to the main looper with a 100 ms delay instead of running inline.
        PermissionHelper.MAIN_HANDLER
            .postDelayed({ dispatchResult(permissions, grantResults) }, 100)
    }
}
