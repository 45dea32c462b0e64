/*
 * Lowercases the path so .JPG or .Png also pass, and drops entries with no path or a size of zero
 * bytes or less.
 */
package gs.template.edit.resourceselector.filter

import gs.template.edit.resourceselector.loader.LocalResource
import java.util.Locale

/**
 * Lists jpg, jpeg and png pictures with content.
 */
class ImageDisplayFilter : DisplayFilter {
    override fun display(resource: LocalResource): Boolean {
        val path = resource.path?.lowercase(Locale.US) ?: return false
        return resource.fileLength > 0 && (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png"))
    }
}
