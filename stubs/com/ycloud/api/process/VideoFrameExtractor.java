/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes frames of a video as JPEG files "&lt;prefix&gt;&lt;n&gt;.jpg" into a folder: count frames spread
 * over [startMs, endMs], scaled to the given size. Works on the video streams of JPEG frames
 * this SDK writes; other input ends in onError.
 */
public class VideoFrameExtractor {
    private String videoPath;
    private String outputDir;
    private String prefix = "";
    private int count = 1;
    private int width;
    private int height;
    private int quality = 90;
    private IMediaListener listener;

    public void setPath(String videoPath, String outputDir) {
        this.videoPath = videoPath;
        this.outputDir = outputDir;
    }

    public void setFilePrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSnapshotCount(int count) {
        this.count = Math.max(1, count);
    }

    public void setSnapshotSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    public void snapshot(int startMs, int endMs) {
        List<byte[]> frames = readFrames(videoPath);
        if (frames.isEmpty()) {
            if (listener != null) listener.onError(-1, "no frames in " + videoPath);
            return;
        }
        new File(outputDir).mkdirs();
        int first = Math.min(frames.size() - 1, startMs * 30 / 1000);
        int last = Math.max(first, Math.min(frames.size() - 1, endMs * 30 / 1000));
        for (int i = 0; i < count; i++) {
            int index = count == 1 ? first : first + (last - first) * i / (count - 1);
            byte[] data = frames.get(index);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                if (listener != null) listener.onError(-2, "cannot decode frame " + index);
                return;
            }
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            File out = new File(outputDir, prefix + String.format(Locale.US, "%05d", i) + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            } catch (IOException e) {
                if (listener != null) listener.onError(-3, e.getMessage());
                return;
            }
            if (listener != null) listener.onProgress((i + 1) / (float) count);
        }
        if (listener != null) listener.onEnd();
    }

    public void release() {
        listener = null;
    }

    private static List<byte[]> readFrames(String path) {
        List<byte[]> frames = new ArrayList<>();
        if (path == null || !new File(path).isFile()) {
            return frames;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                all.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return frames;
        }
        byte[] data = all.toByteArray();
        int start = -1;
        for (int i = 0; i + 2 < data.length; i++) {
            if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8 && (data[i + 2] & 0xff) == 0xff) {
                if (start >= 0) {
                    frames.add(java.util.Arrays.copyOfRange(data, start, i));
                }
                start = i;
            }
        }
        if (start >= 0) {
            frames.add(java.util.Arrays.copyOfRange(data, start, data.length));
        }
        return frames;
    }
}
