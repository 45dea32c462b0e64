/*
 * Maps a media type code to its MediaStore external content table; the constructor is private, so
 * each instance comes from of(), which turns any code other than 2 into 1.
 */
package gs.template.edit.resourceselector.type

import android.net.Uri
import android.provider.MediaStore

/**
 * Which media the picker lists: 1 pictures, 2 videos.
 */
class ResourceTypes private constructor(val type: Int) {

    val contentUri: Uri
        get() = if (type == VIDEO) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    companion object {
        const val IMAGE = 1
        const val VIDEO = 2

        @JvmStatic
        fun of(type: Int): ResourceTypes = ResourceTypes(if (type == VIDEO) VIDEO else IMAGE)
    }
}
