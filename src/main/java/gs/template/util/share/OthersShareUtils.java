/*
 * Opens the system share chooser for an intent. On Android 7.0 and later it hides the activities
 * of the listed packages; earlier versions list every matching app, because the exclude extra is
 * only used from API 24.
 */
package gs.template.util.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares through the system chooser, leaving out the apps that have their own share button.
 */
public class OthersShareUtils {

    public static void share(Context context, Intent intent, ArrayList<String> excludedPackages) {
        if (context == null) {
            return;
        }
        Intent chooser = Intent.createChooser(intent, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<ComponentName> excluded = new ArrayList<>();
            // Asks the system which activities answer this same intent, so each hidden entry is an
            // exact component. A listed package with no matching activity adds nothing.
            // excludedPackages must be non-null on this path.
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                if (excludedPackages.contains(info.activityInfo.packageName)) {
                    excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                }
            }
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[0]));
        }
        // NEW_TASK lets a context that is not an activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
