/*
 * Inflates music rows for uploaded tracks and adds confirm and trim buttons on top of the shared
 * binding in BaseMusicAdapter.
 */
package gs.template.list.music.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import gs.template.list.R

class UploadedMusicAdapter : BaseMusicAdapter<UploadedViewHolder, OnClickMusicActionListener>() {


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadedViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(
      R.layout.layout_music_item_v2, parent, false)
    return UploadedViewHolder(view)
  }

  override fun onBindViewHolder(holder: UploadedViewHolder, position: Int, payloads: MutableList<Any>) {
    with(holder) {
      // The base bind runs first; the null check below is needed because its early return only
      // leaves the base method.
      super.onBindViewHolder(this, position, payloads)
      val item = getItem(position)
      if (item == null) return
      if (payloads.isEmpty()) {
        mConfirmBtn.setOnClickListener {
          getListener()?.onConfirmClick(item)
        }

        mTrimBtn.setOnClickListener {
          getListener()?.onTrimClick(item)
        }
      }

      // Only the selected row shows the bottom bar and trim button, refreshed on each selection
      // payload.
      if (payloads.isEmpty() || payloads.contains("payload_selected")) {
        mBottomView.visibility = if (isSelected(position)) View.VISIBLE else View.GONE
        mTrimBtn.visibility = mBottomView.visibility
      }
    }
  }


}
