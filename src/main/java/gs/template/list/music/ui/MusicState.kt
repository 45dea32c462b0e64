package gs.template.list.music.ui

import gs.template.list.music.data.IMusicStoreClient

/**
 * The track a list plays now, with its play and download state.
 */
data class MusicState(val musicId: Long, val playState: IMusicStoreClient.PlayState, val downLoadState: IMusicStoreClient.DownLoadState)
