/*
 * Backs a RecyclerView of music entries, tracking the selected entry and the active entry with its
 * play state. The update methods record new state and notify only affected rows with a string
 * payload; onBindViewHolder rebinds just that part, or everything when there is no payload.
 */
package gs.template.list.music.ui

import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.view.View
import gs.template.list.music.data.IMusicStoreClient
import gs.template.list.music.repo.MusicStoreInfoData
import gs.template.list.music.service.IMusicStoreCore
import gs.template.util.StringUtils
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

abstract class BaseMusicAdapter<VH : BaseMusicViewHolder, L : OnClickPlayListener>
  : RecyclerView.Adapter<VH>() {

  private var mListener: L? = null

  private var musicList: MutableList<MusicStoreInfoData> = ArrayList()

  /**
   * Null until playItem first runs; only one entry is active at a time.
   */
  private var activeMusic: MusicState? = null

  private var selectedPos = RecyclerView.NO_POSITION

  fun setListener(listener: L) {
    mListener = listener
  }

  fun getListener(): L? = mListener

  fun resetItems(dataList: List<MusicStoreInfoData>?) {
    // Lists with equal contents skip the copy and the refresh; null becomes an empty list.
    if (dataList != null && dataList == musicList) {
      return
    }
    musicList = dataList?.toMutableList() ?: ArrayList()
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return musicList.size
  }

  fun isSelected(position: Int): Boolean = position == selectedPos

  fun getItem(position: Int): MusicStoreInfoData? {
    return if (position < itemCount) musicList[position] else null
  }

  private fun findPositionBy(musicId: Long?): Int {
    for ((index, data) in musicList.withIndex()) {
      val id = data.id
      // A null id never matches, so the result is then NO_POSITION.
      if (musicId != null && id == musicId) {
        return index
      }
    }
    return RecyclerView.NO_POSITION
  }

  fun findItemBy(musicId: Long?): MusicStoreInfoData? {
    if (musicId == null || musicId <= 0) return null
    return musicList.firstOrNull {
      val id = it.id
      id == musicId
    }
  }

  /*选中歌曲*/
  fun updateSelected(musicId: Long) {
    val oldPos = selectedPos
    selectedPos = findPositionBy(musicId)
    // Both the old and new rows are refreshed with the selection payload, so only their selected
    // flag rebinds.
    if (oldPos != RecyclerView.NO_POSITION) {
      notifyItemChanged(oldPos, "payload_selected")
    }
    if (selectedPos != RecyclerView.NO_POSITION) {
      notifyItemChanged(selectedPos, "payload_selected")
    }
  }

  fun pausePlay() {
    activeMusic?.let {
      playItem(it.musicId, IMusicStoreClient.PlayState.STOP)
    }

    // The !! throws if no IMusicStoreCore service is registered with Axis.
    Axis.getService(IMusicStoreCore::class.java)!!.stopMusic()
  }

  fun stopPlay() {
    // Selecting by NO_ID clears the selection unless some item carries that id.
    updateSelected(RecyclerView.NO_ID)
    pausePlay()
  }

  fun playItem(musicId: Long, playState: IMusicStoreClient.PlayState) {
    val oldMusic = activeMusic

    // Each call replaces the state wholesale; download state is always set to FINISH.
    val newMusic = MusicState(musicId, playState, IMusicStoreClient.DownLoadState.FINISH)
    activeMusic = newMusic

    val pos = findPositionBy(newMusic.musicId)
    if (pos != RecyclerView.NO_POSITION) {
      notifyItemChanged(pos, "payload_play")
    }

    // When the active id changes, the previous row is also refreshed so its cover falls back to
    // NORMAL; e.g. active 7 then playItem(9, ...) refreshes rows 9 and 7.
    if (oldMusic == null || oldMusic.musicId != musicId) {
      val oldPos = findPositionBy(oldMusic?.musicId)
      if (oldPos != RecyclerView.NO_POSITION) {
        notifyItemChanged(oldPos, "payload_play")
      }

      Logger.i("BaseMusicAdapter", "playItem but old id not equals new id")
    }
  }

  override fun getItemId(position: Int): Long {
    return getItem(position)?.id ?: RecyclerView.NO_ID
  }

  override fun onBindViewHolder(holder: VH, position: Int) {
    // An empty payload list triggers the full bind below.
    onBindViewHolder(holder, position, ArrayList())
  }

  @CallSuper
  override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
    val item = getItem(position)
    if (item == null) return

    if (payloads.isEmpty()) {
      /*init state*/
      holder.musicTimeTv.text = item.getDurationFormat()
      holder.musicNameTv.text = item.name
      if (StringUtils.isEmpty(item.lyricUrl)) {
        holder.musicLyricIcon.visibility = View.GONE
      } else {
        holder.musicLyricIcon.visibility = View.VISIBLE
      }
      /*Play do the click*/
      holder.itemView.setOnClickListener {
        // Read at click time, so the listener sees the current state: this entry's play state if
        // it is active, else NORMAL.
        val playState = activeMusic?.let { bean ->
          if (item.id == bean.musicId) {
            bean.playState
          } else {
            IMusicStoreClient.PlayState.NORMAL
          }
        } ?: IMusicStoreClient.PlayState.NORMAL
        mListener?.onTogglePlay(item.id, playState)
      }
    }

    // Only the active entry shows its real play state; every other row shows NORMAL.
    if (payloads.isEmpty() || payloads.contains("payload_play")) {
      activeMusic?.let { bean ->
        if (bean.musicId == item.id) {
          holder.coverContainer.setCoverState(item.imgUrl, item.prepareState, bean.playState)
        } else {
          holder.coverContainer.setCoverState(item.imgUrl, item.prepareState, IMusicStoreClient.PlayState.NORMAL)
        }
      } ?: holder.coverContainer.setCoverState(item.imgUrl, item.prepareState, IMusicStoreClient.PlayState.NORMAL)

    }

    if (payloads.isEmpty() || payloads.contains("payload_selected")) {
      holder.itemView.isSelected = position == selectedPos
    }
  }

}
