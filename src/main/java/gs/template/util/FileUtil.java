/*
 * Works on paths and java.io streams. The public helpers share the copy loop, turn an IOException
 * into false or "" with a log line under TAG, and close their streams through safeClose. Writers
 * first make missing parent folders with createParentDirectoryIfNeeded. The recursive deleteFile
 * and sizeOf walk folder trees, and unZip extracts a zip file or a zip asset into a folder. The
 * only shared state is the class lock taken by deleteDirWithFileSync.
 */
package gs.template.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import gs.template.util.log.MLog;

/**
 * File helpers of the app: checks, copies (also out of the assets), unzipping, deleting, sizes,
 * and reading and writing whole files.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    // ---- checks

    public static boolean checkIfFileExists(String path) {
        // A null or empty path gives false before any File is built; folders count as existing
        // here.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        // Folders give false, so this answers only for regular files.
        return checkIfFileExists(path) && new File(path).isFile();
    }

    /**
     * The checks below take a path or a bare type ("jpg", "gif"...), matched by its extension.
     */
    public static boolean isImage(String pathOrType) {
        return isJpeg(pathOrType) || isPng(pathOrType) || isGif(pathOrType) || hasType(pathOrType, "webp", "bmp");
    }

    public static boolean isJpeg(String pathOrType) {
        return hasType(pathOrType, "jpg", "jpeg");
    }

    public static boolean isPng(String pathOrType) {
        return hasType(pathOrType, "png");
    }

    public static boolean isGif(String pathOrType) {
        return hasType(pathOrType, "gif");
    }

    /**
     * The extension is the lower-cased text after the last dot, so "Photo.JPG" yields "jpg"; with
     * no dot the whole string is used, so a bare "gif" matches itself.
     */
    private static boolean hasType(String pathOrType, String... types) {
        if (pathOrType == null) {
            return false;
        }
        String s = pathOrType.toLowerCase(Locale.ENGLISH);
        String ext = s.substring(s.lastIndexOf('.') + 1);
        for (String type : types) {
            if (ext.equals(type)) {
                return true;
            }
        }
        return false;
    }

    // ---- copy

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Streams through an 8 KB buffer until read returns -1; neither stream is closed here,
        // because the caller owns both.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Flushing pushes out anything a buffered output still holds before the caller closes it.
        out.flush();
    }

    public static void copyFile(File src, File dest) throws IOException {
        // Makes dest's parent folders first, since FileOutputStream cannot create them; an
        // existing dest is overwritten.
        createParentDirectoryIfNeeded(dest.getAbsolutePath());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            copy(in, out);
        } finally {
            // Both streams are closed even when the copy throws, and safeClose drops any close
            // error.
            safeClose(in);
            safeClose(out);
        }
    }

    /**
     * Copies one file to another path; false (and a log line) when it fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        try {
            copyFile(new File(srcPath), new File(destPath));
            return true;
        } catch (IOException e) {
            MLog.error(TAG, "copyFile %s -> %s failed", srcPath, destPath, e);
            return false;
        }
    }

    /**
     * Copies the asset into the folder dirPath under the asset's name.
     */
    public static boolean copyAssets(Context context, String assetName, String dirPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(dirPath);
            // If the folder cannot be made, the FileOutputStream below throws and the method
            // returns false.
            dir.mkdirs();
            in = context.getAssets().open(assetName);
            // The copy is named after assetName inside dir and replaces any file already there.
            out = new FileOutputStream(new File(dir, assetName));
            copy(in, out);
            return true;
        } catch (IOException e) {
            MLog.error(TAG, "copyAssets %s failed", assetName, e);
            return false;
        } finally {
            safeClose(in);
            safeClose(out);
        }
    }

    /**
     * Unzips the zip asset into the folder dirPath.
     */
    public static boolean copyAssetsAndUnZip(Context context, String assetName, String dirPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            unZip(in, dirPath);
            return true;
        } catch (IOException e) {
            MLog.error(TAG, "copyAssetsAndUnZip %s failed", assetName, e);
            return false;
        } finally {
            // Closing the asset stream also releases the ZipInputStream that unZip built on it.
            safeClose(in);
        }
    }

    public static boolean unZip(String zipPath, String dirPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(zipPath);
            unZip(in, dirPath);
            return true;
        } catch (IOException e) {
            MLog.error(TAG, "unZip %s failed", zipPath, e);
            return false;
        } finally {
            safeClose(in);
        }
    }

    private static void unZip(InputStream in, String dirPath) throws IOException {
        File dir = new File(dirPath);
        dir.mkdirs();
        // The ZipInputStream is left open here; the caller's close of in releases the source.
        ZipInputStream zip = new ZipInputStream(in);
        // Canonical paths resolve ".." and links, so the check below compares where each entry
        // really lands.
        String dirCanonical = dir.getCanonicalPath();
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File target = new File(dir, entry.getName());
            String targetCanonical = target.getCanonicalPath();
            // An entry must resolve to dirPath itself or lie below it. With dirPath /d, "a/b.txt"
            // becomes /d/a/b.txt and passes, while "../x" becomes /x and throws, leaving earlier
            // entries written. The separator suffix keeps /d2 from passing as /d.
            if (!targetCanonical.equals(dirCanonical)
                    && !targetCanonical.startsWith(dirCanonical + File.separator)) {
                throw new IOException("Zip entry outside target folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
            } else {
                // Parent folders are made for file entries too, because an archive may list a file
                // without its folder entry.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    // copy stops at the end of the current entry, because ZipInputStream returns
                    // -1 there.
                    copy(zip, out);
                } finally {
                    safeClose(out);
                }
            }
            // Skips any unread rest of the entry before getNextEntry moves on.
            zip.closeEntry();
        }
    }

    public static boolean compressBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        createParentDirectoryIfNeeded(path);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            // Returns compress's own result; the buffered bytes reach the file when safeClose
            // closes the stream.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            MLog.error(TAG, "compressBitmap %s failed", path, e);
            return false;
        } finally {
            safeClose(out);
        }
    }

    public static void createParentDirectoryIfNeeded(String path) {
        File parent = new File(path).getParentFile();
        // A bare file name has no parent, so nothing is made.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    // ---- delete

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(File file) {
        // A null or missing file gives false.
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for plain files, so only folders recurse. The children's results are
        // ignored, and a folder left non-empty makes the final delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Deletes everything in the folder, and the folder itself unless keepDir.
     */
    public static void deleteDirWithFile(String dirPath, boolean keepDir) {
        File dir = new File(dirPath);
        if (keepDir) {
            // keepDir empties the folder but keeps it; a missing folder lists null and nothing
            // happens.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        } else {
            deleteFile(dir);
        }
    }

    /**
     * Locks on FileUtil.class, so only calls made through this method wait for one another.
     */
    public static synchronized void deleteDirWithFileSync(String dirPath, boolean keepDir) {
        deleteDirWithFile(dirPath, keepDir);
    }

    // ---- sizes

    public static long getFileOrDirSize(String path) {
        return sizeOf(new File(path));
    }

    /**
     * A missing path counts 0, a file counts its length, and a folder counts the sum over its
     * whole tree.
     */
    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Size for people: "0B", "512B", "1.50KB", "2.00MB", "1.25GB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Zero and negative sizes both give "0B".
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Each unit step divides by 1024 and keeps two decimals, e.g. 1536 -> 1.5 -> "1.50KB";
            // sizes of 1073741824 and above fall through to GB.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Free space of the external storage in MB.
     */
    public static long getSdAvaliableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates, so 1.9 MB free reports 1.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    // ---- read and write

    /**
     * The whole file as UTF-8 text, "" when it cannot be read.
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // All the bytes are gathered in memory and then decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (IOException e) {
            MLog.error(TAG, "readFile %s failed", path, e);
            return "";
        } finally {
            safeClose(in);
        }
    }

    public static boolean writeStringToFile(String content, String path) {
        createParentDirectoryIfNeeded(path);
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file before the write.
            out = new FileOutputStream(path);
            // A null content throws NullPointerException, which the IOException catch does not
            // take.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            MLog.error(TAG, "writeStringToFile %s failed", path, e);
            return false;
        } finally {
            safeClose(out);
        }
    }

    /**
     * Writes the object as JSON text.
     */
    public static boolean writeObjectToFile(Object obj, String path) {
        // A new Gson is made per call; the JSON goes through writeStringToFile, so the same folder
        // creation and UTF-8 apply.
        return writeStringToFile(new Gson().toJson(obj), path);
    }

    /**
     * Null is ignored and close errors are dropped, so finally blocks can call it on streams that
     * were never opened.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
