package gs.template.list.music.repo

/**
 * One page of a paged music list: the items, whether it is the last page and the cursor of the next one.
 */
open class MusicPage<T>(val isEnd: Boolean, val cursor: String, val list: List<T>)
