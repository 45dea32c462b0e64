package gs.template.list.home.playhead

import gs.template.list.home.databean.BannerInfo
import tv.athena.klog.api.Logger

/** Notes each banner the first time it is shown (by its image). */
object BannerExposureTracker {
    private val exposed = HashSet<String?>()

    fun track(banner: BannerInfo) {
        if (exposed.add(banner.img)) {
            Logger.i("BannerExposureTracker", "banner shown: ${banner.img}")
        }
    }
}
