package gs.template.list.music.util;

import android.content.Context;

import gs.template.util.BasicConfig;

import java.io.File;
import java.io.IOException;

/**
 * Paths of the music store's cache files: {@code <app cache>/<dir>/<name>} (the external cache when there is one).
 */
public class CacheFileResolver {

    /**
     * Makes the folder when missing; IOException when there is no cache folder or it cannot be made.
     */
    public static String getCacheFilePath(String dir, String name) throws IOException {
        Context context = BasicConfig.getInstance().getAppContext();
        if (context == null) {
            throw new IOException("no app context");
        }
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File folder = new File(root, dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make " + folder);
        }
        return new File(folder, name).getAbsolutePath();
    }
}
