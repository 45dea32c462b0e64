/*
 * Reads only the header (inJustDecodeBounds), so no pixels are allocated. A missing, unreadable or
 * non-image file leaves the bounds non-positive, fails the check and shows the resource_not_valid
 * toast. The selected list and position are not consulted.
 */
package gs.template.edit.resourceselector.filter

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import gs.template.edit.R
import gs.template.edit.resourceselector.loader.LocalResource

/**
 * A picture can be picked when it can be decoded (it has a size).
 */
class ImageSelectableFilter : SelectableFilter {
    override fun selectable(context: Context, selected: List<LocalResource?>, resource: LocalResource, position: Int): Boolean {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(resource.path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Toast.makeText(context, R.string.resource_not_valid, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }
}
