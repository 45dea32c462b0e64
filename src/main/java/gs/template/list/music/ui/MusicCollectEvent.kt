package gs.template.list.music.ui

/**
 * A track was added to (isCollect) or removed from the favourites; objectContext names the view model that did it.
 */
class MusicCollectEvent(val musicId: Long, val isCollect: Boolean, var objectContext: String? = null)
