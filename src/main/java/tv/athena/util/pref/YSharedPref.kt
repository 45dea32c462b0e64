package tv.athena.util.pref

import android.content.SharedPreferences

/**
 * Key-value preferences over one SharedPreferences file; writes are applied asynchronously.
 */
open class YSharedPref(private val preferences: SharedPreferences) {

    open fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun getLong(key: String): Long = getLong(key, 0L)

    fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
