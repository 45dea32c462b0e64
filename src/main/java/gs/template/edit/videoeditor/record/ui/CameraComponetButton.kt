package gs.template.edit.videoeditor.record.ui

import android.content.Context
import android.util.AttributeSet

/**
 * The record button of the camera input row of the editor (the same button, in the editor's list).
 */
class CameraComponetButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EffectRecordButton(context, attrs, defStyleAttr)
