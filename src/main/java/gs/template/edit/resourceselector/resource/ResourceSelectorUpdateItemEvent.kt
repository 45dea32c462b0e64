package gs.template.edit.resourceselector.resource

import tv.athena.core.sly.SlyMessage

/**
 * Asks the picker to redraw the grid item at position.
 */
class ResourceSelectorUpdateItemEvent(val position: Int) : SlyMessage
