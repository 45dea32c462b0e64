/*
 * Opens the named preference file with the given mode through the given context, and does nothing
 * else.
 */
package gs.template.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a named preference file.
 */
public class SharedPreferencesUtils {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
