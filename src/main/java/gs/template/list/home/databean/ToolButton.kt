package gs.template.list.home.databean

import android.support.annotation.Keep

/** A tool button of the home page header (BannerDataScore lists them). */
@Keep
class ToolButton
