/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.svplayer;

/**
 * The SDK's player; only its error callback is used.
 */
public class MediaPlayer {

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }
}
