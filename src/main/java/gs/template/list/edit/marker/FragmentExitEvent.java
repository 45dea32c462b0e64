package gs.template.list.edit.marker;

import tv.athena.core.sly.SlyMessage;

/**
 * The editor page of the material screen is closing.
 */
public class FragmentExitEvent implements SlyMessage {
}
