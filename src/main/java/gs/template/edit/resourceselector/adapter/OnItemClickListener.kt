package gs.template.edit.resourceselector.adapter

import android.util.SparseArray
import android.view.View

/**
 * A tap on a grid or folder item; failedUrl holds, per position, the path that failed to load.
 */
interface OnItemClickListener {
    fun onItemClick(view: View, position: Int, failedUrl: SparseArray<String>)
}
