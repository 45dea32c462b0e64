package gs.template.edit.videoeditor.event

import tv.athena.core.sly.SlyMessage

/**
 * The effect camera was left without a result.
 */
class EffectCancelEvent : SlyMessage
