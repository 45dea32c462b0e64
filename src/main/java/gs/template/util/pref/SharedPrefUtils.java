/*
 * Gives static typed reads and writes on the private preference file "SharedPrefUtils". Every call
 * fetches the file again from the application context. Each overload that takes a string resource
 * id turns it into its text through key() and then calls the String-key overload of the same value
 * type, so both forms reach the same entry. Writes go through apply, so they return before the
 * value reaches disk.
 */
package gs.template.util.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.StringRes;

import gs.template.util.RuntimeContext;

/**
 * Static access to the app's default preference file. A key is a string or the id of a string
 * resource whose text is the key.
 */
public class SharedPrefUtils {

    private static final String PREF_NAME = "SharedPrefUtils";

    /**
     * The file is looked up on every call rather than being held in a field.
     */
    private static SharedPreferences pref() {
        return RuntimeContext.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The id must name a string resource. Any other id makes getString throw
     * Resources.NotFoundException.
     */
    private static String key(@StringRes int keyRes) {
        return RuntimeContext.getApplicationContext().getString(keyRes);
    }

    public static void put(String key, boolean value) {
        pref().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        pref().edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        pref().edit().putLong(key, value).apply();
    }

    public static void put(String key, String value) {
        pref().edit().putString(key, value).apply();
    }

    /**
     * A call with an int literal as the key binds to these resource-id overloads, not to the
     * String-key ones.
     */
    public static void put(@StringRes int key, boolean value) {
        put(key(key), value);
    }

    public static void put(@StringRes int key, int value) {
        put(key(key), value);
    }

    public static void put(@StringRes int key, String value) {
        put(key(key), value);
    }

    /**
     * Reading a key that was stored as a different type throws ClassCastException instead of
     * returning defValue.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return pref().getBoolean(key, defValue);
    }

    public static boolean getBoolean(@StringRes int key, boolean defValue) {
        return getBoolean(key(key), defValue);
    }

    public static int getInt(String key, int defValue) {
        return pref().getInt(key, defValue);
    }

    public static int getInt(@StringRes int key, int defValue) {
        return getInt(key(key), defValue);
    }

    public static long getLong(String key, long defValue) {
        return pref().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return pref().getString(key, defValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(@StringRes int key) {
        return getString(key(key), null);
    }
}
