package gs.template.edit.videoeditor.event

import tv.athena.core.sly.SlyMessage

/**
 * The camera screen's back button was used.
 */
class CameraBackEvent : SlyMessage
