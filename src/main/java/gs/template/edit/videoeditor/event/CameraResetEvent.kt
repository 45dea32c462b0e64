package gs.template.edit.videoeditor.event

import tv.athena.core.sly.SlyMessage

/**
 * Asks the inline camera to start over (shouldReset) after the result screen or a failed make;
 * backPressNum counts the back presses that led here, mUseFakeVideo asks for the placeholder video.
 */
class CameraResetEvent @JvmOverloads constructor(
    val shouldReset: Boolean,
    val backPressNum: Long = 0,
    val mUseFakeVideo: Boolean = false
) : SlyMessage
