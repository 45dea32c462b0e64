/*
 * Holds one uploaded-music row's views, exposing the bottom bar, confirm and trim buttons.
 */
package gs.template.list.music.ui

import android.view.View
import gs.template.list.R

class UploadedViewHolder(itemView: View) : BaseMusicViewHolder(itemView) {
    val mBottomView: View = itemView.findViewById(R.id.musicBottom)
    val mConfirmBtn: View = itemView.findViewById(R.id.musicAction)
    val mTrimBtn: View = itemView.findViewById(R.id.musicShoot)

    private val mStarView: View = itemView.findViewById(R.id.collect)

    init {
        // The star view is never shown here.
        mStarView.visibility = View.GONE
    }
}
