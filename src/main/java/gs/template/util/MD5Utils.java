/*
 * Streams the bytes through a MessageDigest in 8 KB chunks and hex-encodes the 16-byte digest.
 * Each public method opens a stream and hands it to md5, which closes it.
 */
package gs.template.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file or an asset, as 32 lower-case hex digits ("" when it cannot be read).
 */
public class MD5Utils {

    public static String fileMd5(File file) {
        try {
            return md5(new FileInputStream(file));
        } catch (IOException e) {
            return "";
        }
    }

    public static String fileMd5(String path) {
        return fileMd5(new File(path));
    }

    public static String getAssetsFileMD5(String assetName) {
        try {
            return md5(RuntimeContext.getApplicationContext().getAssets().open(assetName));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * A missing MD5 algorithm becomes an IOException, which callers turn into ""; the finally
     * closes the stream whatever happens.
     */
    private static String md5(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // The mask gives the byte's unsigned value, e.g. -1 -> 255 -> "ff", and %02x pads
                // 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            FileUtil.safeClose(in);
        }
    }
}
