/*
 * Stand-in for the com.ycloud video SDK (not served by any registry): a plain replacement written
 * from the calls of this app. It replaces the SDK class of the same name.
 */
package com.ycloud.api.videorecord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The view the camera preview is drawn on.
 */
public class VideoSurfaceView extends SurfaceView {

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
