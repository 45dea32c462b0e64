package gs.template.list.edit.marker;

import tv.athena.core.sly.SlyMessage;

/**
 * Declares no members of its own and only implements SlyMessage.
 */
public class MaterialEditMarker implements SlyMessage {
}
