package tv.athena.platform.multidex

import android.app.Application
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex
import tv.athena.util.AppGlobals
import tv.athena.util.PackageKeys
import tv.athena.util.pref.CommonPref

/**
 * Installs the app's secondary dex files at start. On a VM without multidex support (before API 21)
 * the first start of a version runs the slow install in [LoadDexActivity] (its own process, ending in
 * the install suffix) while this process waits; later starts install at once from the prepared files.
 */
object MultiDexHelper {

    fun init(application: Application, base: Context?, activityClass: Class<*>, installProcessSuffix: String) {
        val context = base ?: application
        if (Build.VERSION.SDK_INT >= 21 || (AppGlobals.sProcessName ?: "").endsWith(installProcessSuffix) ||
            CommonPref.instance().getBoolean(PackageKeys.dexLoadedKey(context), false)) {
            MultiDex.install(context)
            return
        }
        val lock = Object()
        val thread = LoadDexThread(context, activityClass, lock)
        synchronized(lock) {
            thread.start()
            lock.wait()
        }
        thread.exit()
        MultiDex.install(context)
    }
}
