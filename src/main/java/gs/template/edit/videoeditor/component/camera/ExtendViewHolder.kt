package gs.template.edit.videoeditor.component.camera

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

/**
 * A list holder that keeps the payloads of its last partial bind.
 */
class ExtendViewHolder(view: View?) : BaseViewHolder(view) {
    var payloads: MutableList<Any>? = null
}
