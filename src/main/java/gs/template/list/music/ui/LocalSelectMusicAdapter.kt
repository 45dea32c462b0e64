/*
 * Inflates upload-style music rows and fills them from the adapter's item at each position, after
 * the base class's own bind. Tapping a row's upload button passes that row's music to the
 * listener's onUploadClick.
 */
package gs.template.list.music.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import gs.template.list.R
import gs.template.util.StringUtils

class LocalSelectMusicAdapter : BaseMusicAdapter<LocalMusicViewHolder, OnClickMusicListener>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalMusicViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_music_item_upload,
                parent, false)
        return LocalMusicViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LocalMusicViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        getItem(position)?.let { musicData ->
            if (payloads.isEmpty()) {
                holder.musicTimeTv.text = musicData.getDurationFormat()

                holder.musicNameTv.text = musicData.name
                val isLyricEmpty: Boolean = StringUtils.isEmpty(musicData.lyricUrl)
                // A row with no lyric URL hides the lyric icon with GONE, so the icon takes up no
                // space.
                if (isLyricEmpty) {
                    holder.musicLyricIcon.visibility = View.GONE
                } else {
                    holder.musicLyricIcon.visibility = View.VISIBLE
                }

                holder.mUploadBtn?.apply {
                    // The listener is looked up on each tap, so one set after binding still gets
                    // the click, and a null listener makes the tap do nothing.
                    setOnClickListener {
                        getListener()?.onUploadClick(musicData)
                    }
                }
            }
        }
    }
}
