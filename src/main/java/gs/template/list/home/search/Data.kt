package gs.template.list.home.search

import android.support.annotation.Keep

/** A search answer: the result type the server suggests showing first and the template results. */
@Keep
class Data {
    var activeType: String? = null
    var materialResult: MaterialResult? = null
}
