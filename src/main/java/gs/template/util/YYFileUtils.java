package gs.template.util;

import java.io.File;
import java.io.IOException;

/**
 * File checks, creating a file and reading a JSON file.
 */
public class YYFileUtils {

    public static boolean isFileExisted(String path) {
        return FileUtil.isFileExist(path);
    }

    /**
     * Creates the file (and its folders) when missing; false when it cannot be made.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        FileUtil.createParentDirectoryIfNeeded(path);
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static String readJsonData(String path) {
        return FileUtil.readFile(path);
    }
}
