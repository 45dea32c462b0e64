/*
 * Chooses the overlay settings page for the running platform level, so callers always get a single
 * ISettingPage.
 */
package tv.athena.util.permissions.overlay.setting

import android.os.Build
import android.support.v4.app.Fragment
import tv.athena.util.permissions.setting.ISettingPage

object OverlaySettingPageFactory {
    fun createOverlaySettingPage(permissionFragment: Fragment): ISettingPage {
        // API 23 and above get OverlaySettingPageApi23, and older releases fall back to the
        // default page.
        return if (Build.VERSION.SDK_INT >= 23) {
            OverlaySettingPageApi23(permissionFragment)
        } else {
            OverlaySettingPageDefault(permissionFragment)
        }
    }
}
