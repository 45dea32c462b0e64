package com.elbelix.template

import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import gs.template.edit.videoeditor.bean.VideoExportBean
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.util.AppCacheFileUtil
import gs.template.util.BasicConfig
import java.io.File

/**
 * What one export of a theme material takes: the preview's filter session (filter) and what the
 * export makes (config): the material's video under its folder, the sound, the watermark choice
 * and a new file in the video edit cache.
 */
class ExportParams private constructor(val filter: PlayerFilterSessionWrapper, val config: VideoExportBean) {

    class Builder {
        private var filter: PlayerFilterSessionWrapper? = null
        private var material: MaterialItem? = null
        private val bean = VideoExportBean()

        fun setVideoFilterWrapper(filter: PlayerFilterSessionWrapper?) = apply { this.filter = filter }

        fun setMaterial(material: MaterialItem) = apply { this.material = material }

        fun setFromType(fromType: Int) = apply { bean.fromType = fromType }

        fun setExportType(exportType: Int) = apply { bean.exportType = exportType }

        fun setMaterialPath(path: String) = apply { bean.materialPath = path }

        fun setAudioPath(path: String) = apply { bean.audioPath = path }

        fun setBgVideoPath(path: String) = apply { bean.bgVideoPath = path }

        /** 1: the made video carries the watermark. */
        fun setWatermark(watermark: Int) = apply { bean.watermark = watermark == 1 }

        /** Throws NullPointerException without a filter session or material. */
        fun build(): ExportParams {
            val item = material!!
            bean.srcPath = bean.materialPath + item.videoInput.mVideoPath
            val dir = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.LOCALVIDEOEDIT)
            bean.dstPath = File(dir, BasicConfig.getVideoFilenName()).absolutePath
            return ExportParams(filter!!, bean)
        }
    }
}
