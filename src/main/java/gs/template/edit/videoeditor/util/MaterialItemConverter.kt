package gs.template.edit.videoeditor.util

import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.util.share.VideoBasicInfoDto

/**
 * The preview video of a material as a video for the list players; null without a preview video.
 */
object MaterialItemConverter {
    @JvmStatic
    fun toVideoBasicInfoDto(item: MaterialItem?): VideoBasicInfoDto? {
        val url = item?.getPreviewVideo()
        if (item == null || url.isNullOrEmpty()) {
            return null
        }
        val dto = VideoBasicInfoDto()
        dto.resUrl = url
        dto.resid = item.getBiIdOrMateriaId()?.toLongOrNull() ?: url.hashCode().toLong()
        return dto
    }
}
