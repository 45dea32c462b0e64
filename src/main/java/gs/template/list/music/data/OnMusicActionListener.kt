package gs.template.list.music.data

import gs.template.list.music.repo.MusicStoreInfoData

/**
 * Answers of the clip dialog (MusicClipCompoent): closed without a choice, or done with the start (ms) and the length
 * (s) of the part to use, and the tab the track was picked from.
 */
interface OnMusicActionListener {
    fun onMusicActionClose(music: MusicStoreInfoData?, musicDuration: Int)

    fun onMusicActionDone(music: MusicStoreInfoData?, musicStartTime: Int, musicDuartion: Int, tabId: Int)
}
