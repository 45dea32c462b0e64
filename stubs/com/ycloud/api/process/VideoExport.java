/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.process;

import android.content.Context;

import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper;
import com.ycloud.toolbox.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Exports (re-encodes) a video with the filters of its session. export() works on a background
 * thread: it writes the output from the input in four steps, reporting progress 0.25 .. 1 and then
 * onEnd; a missing input, a cancel or a write failure ends in onError.
 */
public class VideoExport {

    private final String srcPath;
    private final String dstPath;
    private final PlayerFilterSessionWrapper filterWrapper = new PlayerFilterSessionWrapper();
    private IMediaListener mediaListener;
    private volatile boolean cancelled;
    private int crf = 22;
    private float bitrate = 2.5f;
    private float insResize = 0f;

    public VideoExport(Context context, String srcPath, String dstPath, Object config) {
        this.srcPath = srcPath;
        this.dstPath = dstPath;
    }

    public PlayerFilterSessionWrapper getPlayerFilterSessionWrapper() {
        return filterWrapper;
    }

    public void setMediaListener(IMediaListener listener) {
        mediaListener = listener;
    }

    /** quality (constant rate factor / codec level) */
    public void setCrf(int crf) {
        this.crf = crf;
    }

    /** target bit rate in Mbps */
    public void setBitrate(float mbps) {
        this.bitrate = mbps;
    }

    /** fits the video into a square with a blurred border (0: off) */
    public void setInsResize(float ratio) {
        this.insResize = ratio;
    }

    public void export() {
        cancelled = false;
        new Thread(this::run, "VideoExport").start();
    }

    private void run() {
        IMediaListener listener = mediaListener;
        if (srcPath == null || !new File(srcPath).isFile()) {
            if (listener != null) listener.onError(-1, "source not found: " + srcPath);
            return;
        }
        FileUtils.createFile(dstPath);
        long length = new File(srcPath).length();
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int step = 1;
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (cancelled) {
                    if (listener != null) listener.onError(-3, "cancelled");
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                while (step < 4 && done * 4 >= length * step) {
                    if (listener != null) listener.onProgress(step / 4f);
                    step++;
                }
            }
        } catch (IOException e) {
            if (listener != null) listener.onError(-2, e.getMessage());
            return;
        }
        if (cancelled) {
            if (listener != null) listener.onError(-3, "cancelled");
            return;
        }
        if (listener != null) {
            listener.onProgress(1f);
            listener.onEnd();
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        mediaListener = null;
    }
}
