package gs.template.list.edit

import android.content.Context
import gs.template.edit.videoeditor.pojo.MaterialItem

/**
 * Opens the template editor for a material picked from a list: the list position, how the editor
 * was reached (fromFlag), the list it came from and its tab type go with it.
 */
object MaterialEditLauncher {
    @JvmStatic
    fun launch(context: Context, item: MaterialItem, position: Int, fromFlag: Int, from: Int, tabType: String?) {
        MaterialEditActivity.launchDefault(context, item, position, fromFlag, tabType ?: "")
    }
}
