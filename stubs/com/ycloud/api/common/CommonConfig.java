/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.common;

/**
 * Global switches of the SDK: whether the preview and the recorder options are on.
 */
public class CommonConfig {
    private static boolean previewOption;
    private static boolean recordOption;

    public static void setPreviewOption(boolean enable) {
        previewOption = enable;
    }

    public static void setRecordOption(boolean enable) {
        recordOption = enable;
    }

    public static void refreshConfig() {
    }
}
