package gs.template.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the Play Store (the store app when installed, else the web page).
 * The from code names the place the user came from and goes into the link's referrer.
 */
public class GpUtils {

    // The promoted partner app's package; the tree names none, so this is a placeholder id.
    private static final String NOIZZ_PACKAGE = "com.example.promoted";

    public static void go2Noizz(Context context, int from) {
        openStore(context, NOIZZ_PACKAGE, from);
    }

    public static void go2ThisApp(Context context, int from) {
        if (context == null) {
            return;
        }
        openStore(context, context.getPackageName(), from);
    }

    private static void openStore(Context context, String packageName, int from) {
        if (context == null) {
            return;
        }
        String query = "id=" + packageName + "&referrer=utm_source%3Dapp_" + from;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + query));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
