package gs.template.util.env;

import android.text.TextUtils;

import gs.template.util.uriprovider.Env;

/**
 * The environment and hosts the network code uses: the saved environment (Product when none was chosen), and for a
 * host the code names, the local server when one is set (see EnvSettingHelper), else that host.
 */
public class EnvUriSetting {

    public static Env getUriSetting() {
        Env env = EnvSettingHelper.instance().getUriSetting();
        return env == null ? Env.Product : env;
    }

    public static boolean isTest() {
        return getUriSetting() == Env.Dev;
    }

    /**
     * The base URL to call for a named host, e.g. "https://main.example" gives "http://127.0.0.1:8080" while that local
     * server is set.
     */
    public static String host(String namedHost) {
        String local = EnvSettingHelper.instance().getLocalServer();
        return TextUtils.isEmpty(local) ? namedHost : local;
    }
}
