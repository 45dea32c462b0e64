package gs.template.list.home.search

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import gs.template.edit.videoeditor.pojo.MaterialItem

/** One page of found templates, each with the keywords it matched; cursor continues the search. */
@Keep
class MaterialResult {
    @Transient
    var isLoadMore: Boolean = false
    var list: MutableList<Item>? = null
    var cursor: String? = null
    @SerializedName("isEnd")
    private var end: Boolean = false

    fun isEnd(): Boolean = end

    @Keep
    class Item(var obj: MaterialItem, var keywords: MutableList<String>?)
}
