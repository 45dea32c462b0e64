package gs.template.util;

/**
 * Folder removal.
 */
public class BasicFileUtils {

    /**
     * Removes the folder with everything in it.
     */
    public static boolean removeDir(String dirPath) {
        return FileUtil.deleteFile(dirPath);
    }
}
