package gs.template.edit.videoeditor.cropper

import android.util.Pair
import gs.template.edit.videoeditor.pojo.InputBean

/**
 * One piece of a smart clip: the input it is cut from, its range in milliseconds, the file it is
 * written to, the image effect and the template folder it takes from (image inputs), its index
 * among the target lengths and how many pieces the run makes. Ordered by index.
 */
data class ClipVideoInfo(
    val inputInfo: InputVideoInfo,
    var clipRange: Pair<Long, Long>,
    val outputPath: String,
    val imageEffect: InputBean.ImageEffect?,
    val resPath: String?,
    var index: Int,
    val clipCount: Int) : Comparable<ClipVideoInfo> {

    override fun compareTo(other: ClipVideoInfo): Int {
        return index.compareTo(other.index)
    }
}
