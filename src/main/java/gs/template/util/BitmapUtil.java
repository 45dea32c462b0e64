package gs.template.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Saving bitmaps and telling an image file's type.
 */
public class BitmapUtil {

    /**
     * Saves as JPEG at full quality.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, 100, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        return FileUtil.compressBitmap(bitmap, path, format, quality);
    }

    /**
     * The image's type read from its content: "jpg", "png", "gif", "webp", "bmp"; the file's
     * extension when the content tells nothing.
     */
    public static String getImageType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mime = options.outMimeType;
        if (mime != null && mime.startsWith("image/")) {
            String type = mime.substring("image/".length());
            if (type.equals("jpeg")) {
                return "jpg";
            }
            if (type.equals("x-ms-bmp")) {
                return "bmp";
            }
            return type;
        }
        return path.substring(path.lastIndexOf('.') + 1);
    }
}
