package gs.template.list.home.databean

import android.support.annotation.Keep
import gs.template.list.materialresources.pojo.MaterialData

/** A page handed to a category page from outside, kept in the list cache in the shape of a MaterialListScore. */
@Keep
class MaterialRequestBean {
    var data: MaterialData? = null
}
