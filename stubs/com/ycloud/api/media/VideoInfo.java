/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.media;

/**
 * Codec names, size and length (seconds) of a video as VideoInfoHelper reports them.
 */
public class VideoInfo {
    public String vCodecName;
    public String aCodecName;
    public int width;
    public int height;
    public double duration;
}
