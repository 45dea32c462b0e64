package com.yy.biu.biz.main.home.repository.databean

import gs.template.edit.videoeditor.pojo.MaterialItem

/**
 * The photo prepared ahead for one material: the images made from it, each with its place in the
 * material's folder.
 */
class PreProcessItem {
    var item: MaterialItem? = null
    var processedImages: MutableList<PreProcessImage>? = null

    fun notEmpty(): Boolean {
        return item != null && !processedImages.isNullOrEmpty()
    }
}
