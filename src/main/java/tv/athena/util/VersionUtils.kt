package tv.athena.util

import android.content.Context

/**
 * The installed app's version.
 */
object VersionUtils {

    /** The version name, e.g. "1.2.0". */
    @JvmStatic
    fun getLocalName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
