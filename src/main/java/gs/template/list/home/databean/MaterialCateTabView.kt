package gs.template.list.home.databean

import android.support.annotation.Keep

/**
 * One category tab of the home page as the server sends it: its type (the list to load), its name, whether it is
 * the tab shown first, and an optional action (a deep link opened instead of the list). The icon and animation
 * (drawable ids, 0 = none) are for the category title row.
 */
@Keep
class MaterialCateTabView(
    var type: String? = null,
    var name: String? = null,
    var defaultTab: Boolean = false
) {
    var action: String? = null
    var iconResID: Int = 0
    var animationDrawable: Int = 0
}
