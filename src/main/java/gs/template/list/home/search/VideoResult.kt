package gs.template.list.home.search

import android.support.annotation.Keep

/** A page of found videos; cursor continues the search. */
@Keep
class VideoResult {
    var cursor: String? = null
}
