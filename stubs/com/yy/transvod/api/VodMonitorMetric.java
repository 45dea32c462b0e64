/*
 * Stand-in for the transvod video player (com.yy.transvod, not served by any registry): a plain
 * player written from the calls of this app. It replaces the player class of the same name.
 */
package com.yy.transvod.api;

/**
 * Playback metrics of one play: the URL, time to the first frame and the length, in ms.
 */
public class VodMonitorMetric {
    public String url;
    public long firstFrameMs;
    public long lengthMs;
}
