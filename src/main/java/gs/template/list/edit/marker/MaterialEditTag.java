package gs.template.list.edit.marker;

import tv.athena.core.sly.for_;

/**
 * Declares no members of its own and only implements for_.
 */
public class MaterialEditTag implements for_{

}
