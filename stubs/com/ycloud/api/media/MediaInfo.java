/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.media;

/**
 * What MediaProbe reads from a file: codec names, size in pixels, length in seconds and bit rate
 * in bits per second (0 when not known).
 */
public class MediaInfo {
    public String videoCodecName;
    public String audioCodecName;
    public int width;
    public int height;
    public double duration;
    public long bitRate;
}
