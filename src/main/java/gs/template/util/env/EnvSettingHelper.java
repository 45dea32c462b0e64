package gs.template.util.env;

import android.content.Context;
import android.content.SharedPreferences;

import gs.template.util.BasicConfig;
import gs.template.util.uriprovider.Env;

/**
 * Keeps the chosen server environment (the debug screen switches it) and the local server setting in the app's
 * preferences. The local server, when set (e.g. "http://127.0.0.1:8080"), stands in for every API host the app names;
 * without a saved one, the JVM property "app.local_server" gives it (set before the app starts, e.g. by a test run).
 */
public class EnvSettingHelper {
    private static final String PREF_NAME = "env_uri_setting";
    private static final String KEY_ENV = "uri_setting";
    private static final String KEY_LOCAL_SERVER = "local_server";
    private static final EnvSettingHelper sInstance = new EnvSettingHelper();

    public static EnvSettingHelper instance() {
        return sInstance;
    }

    /**
     * The saved environment, or null when none was chosen.
     */
    public Env getUriSetting() {
        String name = prefs().getString(KEY_ENV, null);
        for (Env env : Env.values()) {
            if (env.name().equals(name)) {
                return env;
            }
        }
        return null;
    }

    public void setUriSetting(Env env) {
        prefs().edit().putString(KEY_ENV, env.name()).apply();
    }

    /**
     * Base URL of the local server that answers for every API host, or null.
     */
    public String getLocalServer() {
        return prefs().getString(KEY_LOCAL_SERVER, System.getProperty("app.local_server"));
    }

    public void setLocalServer(String baseUrl) {
        prefs().edit().putString(KEY_LOCAL_SERVER, baseUrl).apply();
    }

    private SharedPreferences prefs() {
        return BasicConfig.getInstance().getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
