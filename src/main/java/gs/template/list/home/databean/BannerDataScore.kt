/*
 * Holds a home banner area's banners and tool buttons, plus placeholder, error and refresh flags.
 * Equality compares the placeholder flag and both lists element by element, and ignores error and
 * needRefresh.
 */
package gs.template.list.home.databean

import android.support.annotation.Keep
import gs.template.list.home.MainBanner

@Keep
class BannerDataScore(
    val banners: List<MainBanner>?,
    var buttons: MutableList<ToolButton>?,
    val forPlaceHolder: Boolean = false,
    val error: Boolean = false,
    var needRefresh: Boolean = true
) {



    /**
     * True only when both lists are null or empty.
     */
    fun isDataEmpty():Boolean = (banners.isNullOrEmpty() && buttons.isNullOrEmpty())

    override fun equals(other: Any?): Boolean {
        if (other is BannerDataScore){
            if (forPlaceHolder != other.forPlaceHolder) return false

            // A null list and an empty list both count as size zero. Once these size checks pass,
            // the indexed reads of the other lists below stay in range.
            if ((banners?.size ?: 0) != (other.banners?.size ?: 0)) return false

            if ((buttons?.size ?: 0) != (other.buttons?.size ?: 0)) return false

            banners?.forEachIndexed { index, banner ->
                if (banner != other.banners!![index])
                    return false
            }
            buttons?.forEachIndexed { index, button ->
                if (button != other.buttons!![index])
                    return false
            }

            return true
        }

        return false
    }

    override fun hashCode(): Int {
        var result = forPlaceHolder.hashCode()
        result = 31 * result + (banners?.size ?: 0)
        result = 31 * result + (buttons?.size ?: 0)
        return result
    }
}
