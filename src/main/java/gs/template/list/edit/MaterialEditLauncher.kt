package gs.template.list.edit

import android.content.Context
import android.content.Intent
import gs.template.edit.videoeditor.pojo.MaterialItem

/**
 * Opens the template editor for a material picked from a list: the list position, how the editor
 * was reached (fromFlag), the list it came from (as "source_from") and its tab type go with it.
 */
object MaterialEditLauncher {
    @JvmStatic
    fun launch(context: Context, item: MaterialItem, position: Int, fromFlag: Int, from: Int, tabType: String?) {
        context.startActivity(Intent(context, MaterialEditActivity::class.java)
                .putExtra("detail", item)
                .putExtra("from_flag", fromFlag)
                .putExtra("source_from", from)
                .putExtra("list_position", position)
                .putExtra("exe_key_tab_type", tabType ?: ""))
    }
}
