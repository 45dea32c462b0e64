/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.config;

/**
 * One image of an image-to-video task and how long (seconds) it shows.
 */
public class ImageItem {
    public final String path;
    public final float duration;

    public ImageItem(String path, float duration) {
        this.path = path;
        this.duration = duration;
    }
}
