/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.media;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the size and length of a media file: images by their header, videos through
 * MediaMetadataRetriever, and the frame streams this SDK writes (concatenated JPEG frames at
 * FRAME_RATE) by counting their frames. Null for a missing or unreadable file.
 */
public class MediaProbe {

    public static final int FRAME_RATE = 30;

    public static MediaInfo getMediaInfo(String path, boolean accurate) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int frames = countJpegFrames(path);
        if (frames > 1) {
            info.videoCodecName = "mjpeg";
            info.width = options.outWidth;
            info.height = options.outHeight;
            info.duration = frames / (double) FRAME_RATE;
        } else if (options.outWidth > 0 && options.outHeight > 0 && frames <= 1 && options.outMimeType != null) {
            info.videoCodecName = options.outMimeType;
            info.width = options.outWidth;
            info.height = options.outHeight;
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0;
                info.bitRate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                String mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                if (info.width > 0) {
                    info.videoCodecName = mime;
                }
                if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                    info.audioCodecName = mime;
                }
            } catch (RuntimeException e) {
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (info.bitRate == 0 && info.duration > 0) {
            info.bitRate = (long) (new File(path).length() * 8 / info.duration);
        }
        return info;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Number of JPEG start markers (FF D8 FF) in the file.
     */
    static int countJpegFrames(String path) {
        int count = 0;
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int a = -1, b = -1, n;
            while ((n = in.read(buffer)) > 0) {
                for (int i = 0; i < n; i++) {
                    int c = buffer[i] & 0xff;
                    if (a == 0xff && b == 0xd8 && c == 0xff) {
                        count++;
                    }
                    a = b;
                    b = c;
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return count;
    }
}
