package gs.template.list.home.databean

import android.support.annotation.Keep
import gs.template.list.materialresources.pojo.MaterialData

/** A page of a category's template list: code 0 = success. */
@Keep
open class MaterialListScore {
    var code: Int = 0
    var message: String? = null
    var data: MaterialData = MaterialData()
}
