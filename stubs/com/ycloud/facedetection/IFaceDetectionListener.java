/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.facedetection;

public interface IFaceDetectionListener {
    /** 1: a face is seen, 2: no face */
    void onFaceStatus(int status);
}
