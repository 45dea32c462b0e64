/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.toolbox.camera.core;

/**
 * Preview parameters of an opened camera.
 */
public class CameraInfoX {
    public int previewWidth;
    public int previewHeight;
}
