package gs.template.list.music.ui

import gs.template.list.music.repo.MusicStoreInfoData

/**
 * A page of the favourites: first page or not, its tracks, and the second flag as MusicCollectionViewModel gives it
 * (!isEnd: more pages follow), which MusicCollectionFragment reads through isLast().
 */
class CollectMusicPage(private val first: Boolean, private val last: Boolean, private val list: List<MusicStoreInfoData>) {
    fun isFirst(): Boolean = first

    fun isLast(): Boolean = last

    fun getList(): List<MusicStoreInfoData> = list
}
