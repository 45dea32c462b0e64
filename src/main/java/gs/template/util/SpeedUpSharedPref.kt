/*
 * Preference wrapper that saves every string as usual but logs an error when a value exceeds 256
 * characters, to flag oversized entries.
 */
package gs.template.util

import android.content.SharedPreferences
import tv.athena.klog.api.Logger
import tv.athena.util.pref.YSharedPref

class SpeedUpSharedPref(sp: SharedPreferences) : YSharedPref(sp) {
    override fun putString(key: String, value: String) {
        super.putString(key, value)
        if (value.length > 256) {
            Logger.e(
                "AppConfigSpeedUpHelper",
                "Suggest use AsyncCache instead of SharePreference. Key: $key"
            )
        }
    }
}
