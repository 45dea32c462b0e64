package gs.template.list.home.databean

import android.support.annotation.Keep

/** A banner of the home page header: its image. */
@Keep
class BannerInfo {
    var img: String? = null
}
