/*
 * Keeps one pending callback for each kind of request: the runtime permission listener and the
 * overlay request. Each request stores its callback, then starts the system dialog or the settings
 * page under its own request code. The matching result method calls the stored callback once and
 * clears it. A second request of the same kind made before the first is answered replaces the
 * stored callback.
 */
package tv.athena.util.permissions.helper

import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import tv.athena.util.permissions.overlay.BaseOverlayRequest
import tv.athena.util.permissions.overlay.setting.OverlaySettingPageFactory
import tv.athena.util.permissions.request.IPermissionRequestListener

/**
 * A view-less fragment added to the asking activity (PermissionHelper.getPermissionsFragment): it
 * makes the system permission request or opens the overlay settings page and hands the results back.
 */
class PermissionsFragment : Fragment() {

    private var permissionListener: IPermissionRequestListener? = null
    private var overlayRequest: BaseOverlayRequest? = null

    fun requestPermissions(permissions: Array<String>, listener: IPermissionRequestListener) {
        permissionListener = listener
        requestPermissions(permissions, REQUEST_PERMISSIONS)
    }

    /**
     * activity is not used; the page is started from this fragment, so the return arrives in its
     * onActivityResult.
     */
    internal fun request(activity: FragmentActivity, request: BaseOverlayRequest) {
        overlayRequest = request
        OverlaySettingPageFactory.createOverlaySettingPage(this).start(REQUEST_OVERLAY)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSIONS) {
            permissionListener?.onRequestPermissionsResult(permissions, grantResults)
            permissionListener = null
        }
    }

    /**
     * resultCode and data are ignored: only the user's return is reported.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_OVERLAY) {
            overlayRequest?.onFromSettingReturn()
            overlayRequest = null
        }
    }

    companion object {
        /**
         * Separate codes keep the two result callbacks apart.
         */
        private const val REQUEST_PERMISSIONS = 0x501
        private const val REQUEST_OVERLAY = 0x502
    }
}
