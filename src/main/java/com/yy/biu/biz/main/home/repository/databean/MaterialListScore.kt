package com.yy.biu.biz.main.home.repository.databean

import gs.template.edit.videoeditor.pojo.MaterialItem

/**
 * Answer of the material list of a category (code 0 = success): one page of materials with the
 * category's totals.
 */
class MaterialListScore {
    var code: Int = -1
    var message: String? = null
    var data: Data? = null

    class Data {
        var totalCount: Int = 0
        var totalPageCount: Int = 0
        var nextCursor: String? = null
        var list: List<MaterialItem>? = null
    }
}
