package gs.template.common.notification

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v4.app.NotificationManagerCompat
import tv.athena.util.AppGlobals

object NotificationUtil {

    /**
     * Whether the user lets this app post notifications.
     */
    fun isNotificationEnabled(): Boolean {
        return NotificationManagerCompat.from(AppGlobals.getAppContext()).areNotificationsEnabled()
    }

    /**
     * Opens the system page of this app's notification settings (the app details page before API 26).
     */
    fun openNotificationSettings(activity: FragmentActivity) {
        val intent = if (Build.VERSION.SDK_INT >= 26) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        }
        activity.startActivity(intent)
    }
}
