/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.common;

/**
 * Loading of the SDK's native parts. The stand-in has none to load: prepare() marks it ready and
 * hasLoadError() reports whether that has failed (never, here).
 */
public class YCloudSdk {
    private static boolean prepared;
    private static boolean loadError;

    public static void prepare() {
        prepared = true;
    }

    public static boolean hasLoadError() {
        return loadError;
    }
}
