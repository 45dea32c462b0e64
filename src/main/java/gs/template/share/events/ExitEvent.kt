package gs.template.share.events

import tv.athena.core.sly.SlyMessage

/**
 * Posted when the user leaves the share screen with "exit": the editor behind it closes too.
 */
class ExitEvent : SlyMessage
