package gs.template.list.materialresources.pojo

import gs.template.edit.videoeditor.pojo.MaterialItem
import java.io.Serializable

/**
 * One page of templates as the server sends it (getMaterialListV2):
 * {list, totalCount, totalPageCount, nextCursor, activePositions, collectionPositions}.
 * activePositions / collectionPositions index into [list]: the items the page shows in its header.
 */
class MaterialData : Serializable {
    var list: MutableList<MaterialItem>? = null
    var activePositions: List<Int>? = null
    var collectionPositions: List<Int>? = null
    var totalCount: Int = 0
    var totalPageCount: Int = 0
    var nextCursor: String? = null

    /** True when the page names header items (active or collection positions) that lie in [list]. */
    fun hasHeader(): Boolean {
        val size = list?.size ?: return false
        return ((activePositions ?: emptyList()) + (collectionPositions ?: emptyList())).any { it in 0 until size }
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
