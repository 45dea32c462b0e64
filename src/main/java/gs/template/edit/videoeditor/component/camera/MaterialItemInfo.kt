package gs.template.edit.videoeditor.component.camera

import gs.template.edit.videoeditor.pojo.MaterialItem
import java.io.Serializable

/**
 * A material as an entry of the camera's effect list: whether it is the selected one and how far
 * its resource download is (progress 0..1).
 */
class MaterialItemInfo(val materialItem: MaterialItem, var selected: Boolean) : Serializable {
    var progress: Float = 0f
    var downloadState: DownloadState = DownloadState.NONE

    enum class DownloadState {
        NONE,
        DOWNLOADING,
        DOWNLOADED
    }
}
