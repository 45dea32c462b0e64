/*
 * Extends the shared music row holder with an upload button whose text auto-sizes between 10 and
 * 15 sp in 2 sp steps.
 */
package gs.template.list.music.ui

import android.support.v4.widget.TextViewCompat
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import gs.template.list.R

class LocalMusicViewHolder (itemView: View) : BaseMusicViewHolder(itemView) {
    val mUploadBtn: TextView = itemView.findViewById(R.id.upload_btn)
    init {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mUploadBtn, 10, 15, 2, TypedValue.COMPLEX_UNIT_SP)
    }
}
