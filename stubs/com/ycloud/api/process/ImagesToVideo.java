/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ycloud.api.config.ImageItem;
import com.ycloud.toolbox.file.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a video from images: each image is scaled to the output size and repeated for its
 * duration at the frame rate; the frames are written as a stream of JPEG frames. execute() works
 * on the calling thread and reports to the listener.
 */
public class ImagesToVideo {
    private float frameRate = 30f;
    private int width;
    private int height;
    private String outputFile;
    private IMediaListener listener;
    private final List<ImageItem> images = new ArrayList<>();

    public ImagesToVideo(Context context) {
    }

    public void setFrameRate(float fps) {
        frameRate = fps;
    }

    public void setMediaListener(IMediaListener listener) {
        this.listener = listener;
    }

    public void setImageList(List<ImageItem> items) {
        images.clear();
        if (items != null) {
            images.addAll(items);
        }
    }

    public void setOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    public void execute() {
        if (outputFile == null || images.isEmpty()) {
            if (listener != null) listener.onError(-1, "no images or output");
            return;
        }
        FileUtils.createFile(outputFile);
        try (OutputStream out = new FileOutputStream(outputFile)) {
            for (int i = 0; i < images.size(); i++) {
                ImageItem item = images.get(i);
                Bitmap bitmap = BitmapFactory.decodeFile(item.path);
                if (bitmap == null) {
                    if (listener != null) listener.onError(-2, "cannot read " + item.path);
                    return;
                }
                Bitmap frame = width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
                int count = Math.max(1, Math.round(item.duration * frameRate));
                for (int f = 0; f < count; f++) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                if (listener != null) listener.onProgress((i + 1) / (float) images.size());
            }
        } catch (IOException e) {
            if (listener != null) listener.onError(-3, e.getMessage());
            return;
        }
        if (listener != null) listener.onEnd();
    }
}
