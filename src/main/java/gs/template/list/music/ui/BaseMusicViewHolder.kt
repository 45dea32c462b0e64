/*
 * Holds the cover, lyric icon, name and duration views of one music row, looked up once from the
 * item layout so binding reuses them.
 */
package gs.template.list.music.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import gs.template.list.R

open class BaseMusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val coverContainer = itemView.findViewById<MusicConverContainerLayout>(R.id.music_cover_container)
  val musicLyricIcon = itemView.findViewById<TextView>(R.id.music_lyric)
  val musicNameTv = itemView.findViewById<TextView>(R.id.music_name)
  val musicTimeTv = itemView.findViewById<TextView>(R.id.music_time)
}
