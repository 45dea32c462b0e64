package gs.template.edit.videoeditor.event

import tv.athena.core.sly.SlyMessage

/**
 * The record button of the camera was pressed.
 */
class ClickRecordButtonEvent : SlyMessage
