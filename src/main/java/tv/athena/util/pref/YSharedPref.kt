package tv.athena.util.pref

import android.content.SharedPreferences

/**
 * Key-value preferences over one SharedPreferences file. Every value is kept as a string (putString,
 * which subclasses watch); getInt/getLong/getBoolean parse it and give the default when the key is
 * absent or the text does not parse. Writes are applied asynchronously.
 */
open class YSharedPref(private val preferences: SharedPreferences) {

    open fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun put(key: String, value: String) = putString(key, value)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun getString(key: String, defValue: String?): String? = preferences.getString(key, defValue)

    fun get(key: String): String? = getString(key)

    fun putInt(key: String, value: Int) = putString(key, value.toString())

    fun getInt(key: String, defValue: Int): Int = getString(key)?.toIntOrNull() ?: defValue

    fun putLong(key: String, value: Long) = putString(key, value.toString())

    fun getLong(key: String): Long = getLong(key, 0L)

    fun getLong(key: String, defValue: Long): Long = getString(key)?.toLongOrNull() ?: defValue

    fun putBoolean(key: String, value: Boolean) = putString(key, value.toString())

    fun getBoolean(key: String, defValue: Boolean): Boolean = getString(key)?.toBooleanStrictOrNull() ?: defValue

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
