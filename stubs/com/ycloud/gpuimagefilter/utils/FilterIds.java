/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.gpuimagefilter.utils;

public class FilterIds {
    public static final int NO_ID = -1;
}
