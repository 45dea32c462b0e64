/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.filter;

import android.content.Context;

/**
 * The filter graph of a preview: background music with the volumes of the video and the music.
 */
public class VideoFilter {
    private String musicPath;
    private float videoVolume = 1f;
    private float musicVolume = 1f;
    private int startMs;

    public VideoFilter(Context context) {
    }

    public void setBackgroundMusic(String path, float videoVolume, float musicVolume, int startMs) {
        this.musicPath = path;
        this.videoVolume = videoVolume;
        this.musicVolume = musicVolume;
        this.startMs = startMs;
    }
}
