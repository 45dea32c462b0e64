package gs.template.list.home.databean

import android.support.annotation.Keep
import gs.template.list.materialresources.pojo.MaterialData

/** The home page's categories and the first page of the default category (null when only the tabs were asked). */
@Keep
class MaterialTabData {
    var categoryList: MutableList<MaterialCateTabView>? = null
    var materialListView: MaterialData? = null
}
