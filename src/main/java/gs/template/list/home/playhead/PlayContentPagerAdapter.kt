/*
 * Supplies pages for a looping banner carousel. Each page position wraps onto the banner list,
 * shows that banner's image through Glide, records an exposure and forwards clicks to an optional
 * listener. With no banners it reports one blank page.
 */
package gs.template.list.home.playhead

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import gs.template.list.home.databean.BannerInfo
import gs.template.util.CommonUtils

class PlayContentPagerAdapter : PagerAdapter() {

    private val LOOP_COUNT = 1000
    private var playItems = arrayListOf<BannerInfo>()
    private var onItemClickListener: OnItemClickListener? = null

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    /**
     * A fixed page count for any non-empty list lets the pager keep scrolling while positions wrap
     * onto the banners.
     */
    override fun getCount(): Int {
        return if (playItems.isEmpty()) 1
        else LOOP_COUNT
    }

    override fun getItemPosition(obj: Any): Int {
        if (!playItems.contains(obj)) {
            return POSITION_NONE
        }
        return playItems.indexOf(obj)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (playItems.isNullOrEmpty())
            return View(container.context)
        val view = ImageView(container.context)
        // Wraps the pager position onto the list; for example, with 3 banners, position 7 shows
        // banner 1.
        val playItem = playItems[position % playItems.size]
        BannerExposureTracker.track(playItem)
        Glide.with(container.context).load(playItem.img)
            .into(view)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.setOnClickListener {
            if (CommonUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Passes the raw pager position, not the wrapped list index, and rapid repeat clicks
            // are dropped before this call.
            onItemClickListener?.onItemClick(position,playItem)
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
    interface OnItemClickListener{
        fun onItemClick(position: Int, item: BannerInfo)
    }
}
