/*
 * Decodes, processes and writes images. fastBlur scales the image, then runs repeated row and
 * column box passes over a pixel array. getMimeType and scaleImage first decode only the bounds,
 * which gives format and size without loading pixels. The scale and save methods all write through
 * FileUtil.compressBitmap, and the scaling overloads differ only in output format and onlyShrink.
 */
package gs.template.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import gs.template.util.FileUtil;

/**
 * Bitmap helpers: a plain coloured bitmap, a blur, the format of an image file, and scaled copies.
 */
public class BitmapUtils {

    public static Bitmap createBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        return bitmap;
    }

    /**
     * A blurred copy: the bitmap is scaled by scale (0..1], blurred with the radius (three box
     * blur passes, close to a gaussian) and returned at that scaled size.
     */
    public static Bitmap fastBlur(Bitmap source, float scale, float radius) {
        // Each side is at least 1, so a tiny scale still makes a valid bitmap: 100x40 at 0.01
        // gives 1x1.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The copy is a mutable ARGB_8888 bitmap so that setPixels can write the result back.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.round(radius));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        // Each pass blurs rows from pixels into tmp, then columns from tmp back into pixels, so
        // the result ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, width, height, r, true);
            boxBlur(tmp, pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, edges clamped.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int span = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            // Primes the sums for position 0. Window indexes below 0 clamp to the first pixel, so
            // with r = 2 the first pixel counts three times.
            for (int k = -r; k <= r; k++) {
                int p = in[index(line, clamp(k, length), width, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel is divided separately. Every average is at most 255, so the shifted
                // channels never overlap.
                out[index(line, i, width, horizontal)] = (int) ((a / span) << 24 | (red / span) << 16 | (green / span) << 8 | (blue / span));
                // Slides the window one step: the pixel past the right edge enters and the
                // leftmost one leaves, both clamped to the line's ends. Each line therefore costs
                // the same whatever r is.
                int add = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                int remove = in[index(line, clamp(i - r, length), width, horizontal)];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                green += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                blue += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Rows use line as y and i as x; columns use line as x and i as y, both in the row-major
        // array.
        return horizontal ? line * width + i : i * width + line;
    }

    /**
     * The format an image file is in: PNG, WEBP, or JPEG for anything else.
     */
    public static Bitmap.CompressFormat getMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read. An unreadable file leaves outMimeType null, which falls through
        // to JPEG.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if ("image/png".equals(options.outMimeType)) {
            return Bitmap.CompressFormat.PNG;
        }
        if ("image/webp".equals(options.outMimeType)) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        return FileUtil.compressBitmap(bitmap, path, format, quality);
    }

    public static boolean scaleImage2Jpeg(String src, String dest, int width) {
        return scaleImage(src, dest, width, false, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Writes the image scaled to the width (keeping its proportions) as JPEG; with onlyShrink a
     * narrower image keeps its size. false when it cannot be read or written.
     */
    public static boolean scaleImage2Jpeg(String src, String dest, int width, boolean onlyShrink) {
        return scaleImage(src, dest, width, onlyShrink, Bitmap.CompressFormat.JPEG);
    }

    public static boolean scaleImage2Png(String src, String dest, int width) {
        return scaleImage(src, dest, width, false, Bitmap.CompressFormat.PNG);
    }

    public static boolean scaleImage2Png(String src, String dest, int width, boolean onlyShrink) {
        return scaleImage(src, dest, width, onlyShrink, Bitmap.CompressFormat.PNG);
    }

    private static boolean scaleImage(String src, String dest, int width, boolean onlyShrink, Bitmap.CompressFormat format) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || width <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Picks the largest power-of-two sample that keeps the decoded width at or above the
        // target. For 1000 wide to 300, 500 >= 300 gives 2, and 250 stops the loop.
        while (bounds.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        int targetWidth = onlyShrink && bounds.outWidth <= width ? bounds.outWidth : width;
        // Height keeps the original aspect ratio: 1000x600 scaled to 300 wide gives 180.
        int targetHeight = Math.max(1, Math.round((float) bounds.outHeight * targetWidth / bounds.outWidth));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        boolean ok = FileUtil.compressBitmap(scaled, dest, format, 98);
        // createScaledBitmap can return the same bitmap when sizes match, so it is recycled only
        // when it is a separate one.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        bitmap.recycle();
        return ok;
    }
}
