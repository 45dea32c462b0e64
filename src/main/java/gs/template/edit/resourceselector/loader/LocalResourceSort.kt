/*
 * Orders LocalResource items so that those under a DCIM camera folder come before all others, and
 * within each group the larger dateAdded comes first. compare delegates to compareResources, which
 * classifies both sides with containCamera before it compares dates.
 */
package gs.template.edit.resourceselector.loader

import android.os.Environment
import java.io.File
import java.util.Locale

class LocalResourceSort : Comparator<LocalResource> {

    private val camera: String = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_DCIM
    ).absolutePath + File.separator + "camera"

    override fun compare(o1: LocalResource?, o2: LocalResource?): Int {
        return compareResources(o1, o2)
    }

    fun compareResources(resource: LocalResource?, resource1: LocalResource?): Int {
        val isCamera = containCamera(resource)
        val isCamera1 = containCamera(resource1)
        if (isCamera && isCamera1) {
            // Dates sort in descending order, and a null item or date counts as 0: a dateAdded of
            // 100 against 200 returns 1, so the item with 200 sorts first.
            return if ((resource?.dateAdded ?: 0L) < (resource1?.dateAdded ?: 0L)) {
                1
            } else if ((resource?.dateAdded ?: 0L) != (resource1?.dateAdded ?: 0L)) {
                -1
            } else {
                0
            }
        }
        if (isCamera && !isCamera1) {
            return -1
        } else if (!isCamera && isCamera1) {
            return 1
        }
        return if ((resource?.dateAdded ?: 0L) < (resource1?.dateAdded ?: 0L)) {
            1
        } else if ((resource?.dateAdded ?: 0L) != (resource1?.dateAdded ?: 0L)) {
            -1
        } else {
            0
        }
    }

    /**
     * A null resource or path is never camera; otherwise it matches either by the absolute camera
     * prefix or by a case-insensitive dcim/camera substring.
     */
    private fun containCamera(resource: LocalResource?): Boolean {
        if (resource?.path?.startsWith(camera) == true) {
            return true
        }
        val lPath: String? = resource?.path?.lowercase(Locale.ENGLISH)
        return if (lPath?.contains("dcim/camera") == true) {
            true
        } else false
    }


}
