package gs.template.list.home.widget

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import gs.template.list.materialresources.pojo.MaterialData

/**
 * The header above a category's grid when the page has one: a row with the names of the templates the page marks
 * as active (activePositions) and as collections (collectionPositions).
 */
class MaterialHeaderView(context: Context?) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (resources.displayMetrics.density * 8).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun setData(data: MaterialData) {
        removeAllViews()
        val list = data.list ?: return
        for (position in (data.activePositions ?: listOf<Int>()) + (data.collectionPositions ?: listOf())) {
            val item = list.getOrNull(position) ?: continue
            addView(TextView(context).apply {
                text = item.biName
                setPadding(0, 0, (resources.displayMetrics.density * 12).toInt(), 0)
            })
        }
    }
}
