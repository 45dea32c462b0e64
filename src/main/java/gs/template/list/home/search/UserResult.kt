package gs.template.list.home.search

import android.support.annotation.Keep

/** A page of found users; cursor continues the search. */
@Keep
class UserResult {
    var cursor: String? = null
}
