package tv.athena.util.permissions.overlay.setting

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import tv.athena.util.permissions.setting.ISettingPage

/**
 * The system page where the user lets this app draw over other apps (API 23+).
 */
class OverlaySettingPageApi23(private val fragment: Fragment) : ISettingPage {
    override fun start(requestCode: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + fragment.requireContext().packageName))
        fragment.startActivityForResult(intent, requestCode)
    }
}
