/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.config;

public enum AspectRatioType {
    ASPECT_RATIO_4_3,
    ASPECT_RATIO_16_9,
    ASPECT_RATIO_1_1,
    ASPECT_RATIO_OTHER
}
