/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.common;

/**
 * Memory mode of the SDK: 1 is the low-memory mode the SDK runs in by default, 0 the normal mode
 * used for exports; large frames are turned on for exports that resize the video.
 */
public class MemoryMode {
    private static int mode = 1;
    private static boolean largeFrames;

    public static int getMode() {
        return mode;
    }

    public static void useNormalMode() {
        mode = 0;
    }

    public static void useLowMemoryMode() {
        mode = 1;
    }

    public static void setLargeFrames(boolean enable) {
        largeFrames = enable;
    }

    /**
     * True when the SDK cannot take another export in the memory it has: with large frames in the
     * low-memory mode.
     */
    public static boolean isOutOfMemory() {
        return largeFrames && mode == 1;
    }
}
