package tv.athena.util

import android.content.Context

/**
 * The app's version as installed, and the preference keys tied to it.
 */
object PackageKeys {

    class VersionInfo(val versionName: String) {
        /** "1.2.0-SNAPSHOT" gives "1.2.0". */
        fun getVersionNameWithoutSnapshot(): String = versionName.removeSuffix("-SNAPSHOT")
    }

    @JvmStatic
    fun getPackageInfo(context: Context): VersionInfo =
        VersionInfo(context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")

    /** Key of the flag that the secondary dex files of this version have been installed. */
    @JvmStatic
    fun dexLoadedKey(context: Context): String = "dex_loaded_" + getPackageInfo(context).versionName
}
