/*
 * Checks the overlay (draw over other apps) permission and reports the result through the granted,
 * rationale and denied callbacks inherited from BasePermissionRequest. execute passes this request
 * to a permissions fragment obtained from PermissionHelper. start checks right away, and
 * onFromSettingReturn checks again after the user comes back from the settings page. Subclasses
 * decide how the check is made through testOverlay, and tryDisplayDialog gives them a probe they
 * can use for it.
 */
package tv.athena.util.permissions.overlay

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.view.WindowManager
import tv.athena.util.R
import tv.athena.klog.api.Logger
import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.request.BasePermissionRequest
import tv.athena.util.permissions.request.IRequestExecutor
import tv.athena.util.permissions.setting.IRequestSettingCallback

internal abstract class BaseOverlayRequest(private val fragmentActivity: FragmentActivity) : BasePermissionRequest<Unit>(), IRequestExecutor, IRequestSettingCallback {
    private val TAG = "BaseOverlayRequest"

    override fun execute() {
        PermissionHelper.getPermissionsFragment(fragmentActivity.supportFragmentManager).request(fragmentActivity, this)
    }

    override fun start() {
        if (testOverlay()) {
            mGranted?.onAction(Unit)
        } else {
            // When permission is missing and a rationale is set, the rationale takes over, and
            // mDenied fires here only if no rationale is set.
            mRationale?.showRationale(fragmentActivity, Unit, this)
            if (mRationale == null) {
                mDenied?.onAction(Unit)
            }
        }
    }

    override fun onFromSettingReturn() {
        // Give the system a moment to apply the setting before checking again
        PermissionHelper.MAIN_HANDLER.postDelayed(object : Runnable {
            override fun run() {
                if (testOverlay()) {
                    mGranted?.onAction(Unit)
                } else {
                    mDenied?.onAction(Unit)
                }
            }
        }, 100)
    }

    abstract fun testOverlay(): Boolean

    /**
     * 通过Activity的context 尝试弹出弹框，看有没有权限
     * 系统的接口通过Application的context弹出弹框，无法知道用户是否同意打开，因为弹框在权限设置界面，有结果也没用
     */
    fun tryDisplayDialog(context: Context): Boolean {
        val dialog = Dialog(context, R.style.Permission_Dialog)
        var type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        // From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlay windows, so
        // TYPE_SYSTEM_ALERT is used only on older releases.
        if (Build.VERSION.SDK_INT >= 26) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }

        dialog.window!!.setType(type)

        // Without the permission, show throws, so a failed show returns false, and finally
        // dismisses the probe dialog in both cases so that nothing stays on screen.
        try {
            dialog.show()
        } catch (e: Exception) {
            Logger.e(TAG, "tryDisplayDialog ", e)
            return false
        } finally {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }

        return true
    }
}
