package gs.template.list.widget

import android.content.Context
import android.util.AttributeSet

/**
 * A search result card that may show its video in the list's shared preview player, with the place it has in the
 * list (1-based), the page it was opened from and the page number.
 */
class MaterialCardCellLayoutMv @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MaterialCardCell(context, attrs) {
    private var videoPreview: VideoPreviewView? = null
    private var position = 0
    private var from = 0
    private var fromPage: String? = null
    private var page = 0

    fun setVideoPreview(videoPreview: VideoPreviewView?) {
        this.videoPreview = videoPreview
    }

    fun bindData(position: Int, from: Int, fromPage: String?, page: Int) {
        this.position = position
        this.from = from
        this.fromPage = fromPage
        this.page = page
    }
}
