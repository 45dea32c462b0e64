/*
 * Page of search hits that passes the end flag, cursor and hits straight to MusicPage.
 */
package gs.template.list.music.repo

import android.support.annotation.Keep

@Keep
class SearchMusicPage(isEnd: Boolean, cursor: String, list: List<SearchMusic>) : MusicPage<SearchMusic>(isEnd, cursor, list)
