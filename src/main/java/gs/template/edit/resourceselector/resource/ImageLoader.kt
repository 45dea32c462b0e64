package gs.template.edit.resourceselector.resource

import android.content.Context
import android.widget.ImageView

/**
 * Shows the picture at path in imageView; the picker's host supplies it.
 */
interface ImageLoader {
    fun displayImage(context: Context, path: String, imageView: ImageView)
}
