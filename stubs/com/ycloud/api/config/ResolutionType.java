/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.config;

public enum ResolutionType {
    R384P(384, 640),
    R540P(540, 960),
    R720P(720, 1280);

    public final int width;
    public final int height;

    ResolutionType(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
