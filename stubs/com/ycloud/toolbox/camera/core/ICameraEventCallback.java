/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.toolbox.camera.core;

import com.ycloud.api.videorecord.CameraDataUtils;

public interface ICameraEventCallback {
    void onCameraOpenSuccess(CameraDataUtils.CameraFacing facing);

    void onCameraOpenFail(CameraDataUtils.CameraFacing facing, String reason);

    void onCameraRelease(CameraDataUtils.CameraFacing facing);

    void onCameraPreviewParameter(CameraDataUtils.CameraFacing facing, CameraInfoX info);
}
