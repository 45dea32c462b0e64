package gs.template.list.music.ui

import gs.template.list.music.repo.MusicStoreInfoData

/**
 * Posted when the user deletes one of the device's songs from the local list.
 */
class DeleteLocalMusicEvent(val music: MusicStoreInfoData)
