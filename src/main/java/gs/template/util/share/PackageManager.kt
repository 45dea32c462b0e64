/*
 * Checks through PackageManager whether an app is installed, and names the package ids of four
 * social apps.
 */
package gs.template.util.share

import android.content.Context
import android.content.pm.PackageManager

/**
 * Returns true when getPackageInfo finds pkgName with the given flags; a NameNotFoundException
 * gives false.
 */
fun Context.isInstall(pkgName: String, flag: Int = 0): Boolean {
    return try {
        val packageInfo = packageManager.getPackageInfo(pkgName, flag)
        if (packageInfo == null) {
            false
        } else {
            true
        }
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

const val PKG_NAME_FACEBOOK = "com.facebook.katana"
const val PKG_NAME_INSTAGRAM = "com.instagram.android"
const val PKG_NAME_WHATSAPP = "com.whatsapp"
const val PKG_NAME_MESSENGER = "com.facebook.orca"
