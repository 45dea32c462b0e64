/*
 * Keeps string values in the private preference file "CompatPref" behind one lazily created,
 * process-wide object. The first instance() call opens that file through the application context
 * from RuntimeContext, and every later call returns the same object.
 */
package gs.template.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import gs.template.util.RuntimeContext;

/**
 * A small preference file of string values kept across versions.
 */
public class CompatPref {

    /**
     * volatile makes a thread that skips the lock see a fully built object rather than a partly
     * constructed one.
     */
    private static volatile CompatPref sInstance;

    private final SharedPreferences mPref;

    private CompatPref(SharedPreferences pref) {
        mPref = pref;
    }

    public static CompatPref instance() {
        if (sInstance == null) {
            synchronized (CompatPref.class) {
                // This second check stops two threads that both saw null outside the lock from
                // each creating an instance.
                if (sInstance == null) {
                    sInstance = new CompatPref(RuntimeContext.getApplicationContext()
                            .getSharedPreferences("CompatPref", Context.MODE_PRIVATE));
                }
            }
        }
        return sInstance;
    }

    public String get(String key) {
        // Returns null when the key was never stored or has been removed.
        return mPref.getString(key, null);
    }

    public void put(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }
}
