package gs.template.util.http;

import android.content.Context;

import java.io.File;

/**
 * Named folders in the app's cache and in its external files folder (created when missing).
 */
public class DiskCache {

    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    /**
     * The external files folder of that name, or the internal files folder when there is no
     * external storage.
     */
    public static File getExternalFilesDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        dir.mkdirs();
        return dir;
    }
}
