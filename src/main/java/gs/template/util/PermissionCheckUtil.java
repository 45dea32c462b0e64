package gs.template.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Checks a runtime permission and asks for it when missing; the answer comes to the activity's
 * (or fragment's) onRequestPermissionsResult with the request code.
 */
public class PermissionCheckUtil {

    public static boolean checkHadPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * True when external storage may be written; otherwise asks for it and returns false.
     */
    public static boolean checkSdPermission(Activity activity, int requestCode) {
        if (checkHadPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
        return false;
    }

    /**
     * As above, the answer going to the fragment.
     */
    public static boolean checkSdPermission(Activity activity, Fragment fragment, int requestCode) {
        if (checkHadPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }
}
