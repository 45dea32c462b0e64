package gs.template.edit.videoeditor.event

import tv.athena.core.sly.SlyMessage

/**
 * The inline camera of the editor has finished its takes; the editor makes the result.
 */
class RecordFinishEvent : SlyMessage
