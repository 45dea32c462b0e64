package tv.athena.util.permissions.overlay.setting

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import tv.athena.util.permissions.setting.ISettingPage

/**
 * The app's details page in the system settings (before API 23 there is no overlay page).
 */
class OverlaySettingPageDefault(private val fragment: Fragment) : ISettingPage {
    override fun start(requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + fragment.requireContext().packageName))
        fragment.startActivityForResult(intent, requestCode)
    }
}
