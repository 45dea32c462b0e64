package gs.template.share.events

import tv.athena.core.sly.SlyMessage

/**
 * Posted when the share screen goes back to the editor.
 */
class FinishEvent : SlyMessage
