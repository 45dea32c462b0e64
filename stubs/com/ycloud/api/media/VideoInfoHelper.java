/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.media;

/**
 * Video info from MediaProbe; null when the file cannot be read.
 */
public class VideoInfoHelper {

    public static VideoInfo getInfo(String path, boolean accurate) {
        MediaInfo media = MediaProbe.getMediaInfo(path, accurate);
        if (media == null) {
            return null;
        }
        VideoInfo info = new VideoInfo();
        info.vCodecName = media.videoCodecName;
        info.aCodecName = media.audioCodecName;
        info.width = media.width;
        info.height = media.height;
        info.duration = media.duration;
        return info;
    }
}
