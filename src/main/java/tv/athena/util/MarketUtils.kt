package tv.athena.util

import android.content.Context

/**
 * The store the app was installed from.
 */
object MarketUtils {

    /** The installer's package name, "" when installed by hand. */
    @JvmStatic
    fun getMarket(context: Context): String =
        context.packageManager.getInstallerPackageName(context.packageName) ?: ""
}
