package gs.template.list.materialresources.net

import java.io.Serializable

/**
 * Fonts found by id: id, name and download URL of each.
 */
class GetFontByNameRsp : Serializable {
    var list: List<FontInfo>? = null

    class FontInfo : Serializable {
        var id: String? = null
        var name: String? = null
        var url: String? = null
    }
}
