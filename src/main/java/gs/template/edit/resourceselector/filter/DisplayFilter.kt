package gs.template.edit.resourceselector.filter

import gs.template.edit.resourceselector.loader.LocalResource

/**
 * Decides whether a resource of the media store is listed.
 */
interface DisplayFilter {
    fun display(resource: LocalResource): Boolean
}
