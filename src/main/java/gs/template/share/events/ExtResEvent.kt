package gs.template.share.events

import tv.athena.core.sly.SlyMessage

/**
 * Posted with the "ext_res_id" of the share intent's bundle when the share screen closes.
 */
class ExtResEvent(val extResId: Long) : SlyMessage
