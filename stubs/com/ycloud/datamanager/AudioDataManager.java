/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.datamanager;

/**
 * Audio data kept between the takes of a recording.
 */
public class AudioDataManager {
    private static final AudioDataManager INSTANCE = new AudioDataManager();
    private int segments;

    public static AudioDataManager instance() {
        return INSTANCE;
    }

    public synchronized void addSegment() {
        segments++;
    }

    public synchronized void reset() {
        segments = 0;
    }
}
