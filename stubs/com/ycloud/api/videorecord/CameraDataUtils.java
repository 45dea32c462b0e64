/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.videorecord;

public class CameraDataUtils {

    public enum CameraFacing {
        FacingUnknown(-1),
        FacingBack(0),
        FacingFront(1);

        public final int value;

        CameraFacing(int value) {
            this.value = value;
        }
    }
}
