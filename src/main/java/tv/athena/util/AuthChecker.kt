package tv.athena.util

import android.Manifest
import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.toast.ToastUtil

/**
 * Whether the app may use the camera and the microphone.
 */
object AuthChecker {

    /** Camera permission granted; when not and [isToShow], the user is told so. */
    @JvmStatic
    fun checkCameraAuth(isToShow: Boolean): Boolean {
        val granted = PermissionHelper.STANDARD_CHECKER.isGranted(AppGlobals.getAppContext(), Manifest.permission.CAMERA)
        if (!granted && isToShow) {
            ToastUtil.showToast(R.string.athena_no_camera_permission)
        }
        return granted
    }

    /** Microphone granted and recording actually works. */
    @JvmStatic
    fun checkAudioAuth(): Boolean =
        PermissionHelper.DOUBLE_CHECKER.isGranted(AppGlobals.getAppContext(), Manifest.permission.RECORD_AUDIO)
}
