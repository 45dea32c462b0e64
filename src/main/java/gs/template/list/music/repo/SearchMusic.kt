/*
 * Holds one search hit: a music item and its keyword strings, both possibly null.
 */
package gs.template.list.music.repo

import android.support.annotation.Keep
import gs.template.list.music.data.MusicTypeListDataResult

@Keep
data class SearchMusic(
        val obj: MusicTypeListDataResult.MusicInfoView?,
        val keywords: List<String>?)
