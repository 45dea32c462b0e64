package gs.template.edit.videoeditor.event

import tv.athena.core.sly.SlyMessage

/**
 * A take of the effect camera starts (its countdown begins).
 */
class EffectRecordStartEvent : SlyMessage
