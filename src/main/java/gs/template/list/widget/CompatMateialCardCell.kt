package gs.template.list.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R

/**
 * One template card of the lists: cover, name, a PRO mark for subscriber templates and a make button. A click
 * on the card, on the make button (make_click_area) or on its frame (make_container) goes to the one click
 * listener with the view that was hit, so the listener tells them apart by id.
 */
class CompatMateialCardCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val cover: ImageView
    private val name: TextView
    private val proMark: TextView
    private val makeContainer: View
    private val makeButton: TextView
    private var player: VideoPreviewView? = null

    /** 1-based place in the list, the page it was opened from, its category and its page number. */
    private var reportPosition = 0
    private var reportFrom = 0
    private var reportType: String? = null
    private var reportPage = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.material_card_cell_content, this, true)
        cover = findViewById(R.id.card_cover)!!
        name = findViewById(R.id.card_name)!!
        proMark = findViewById(R.id.card_pro)!!
        makeContainer = findViewById(R.id.make_container)!!
        makeButton = findViewById(R.id.make_click_area)!!
    }

    /** placeHolder: a blank grey card while the real list loads; showShadow raises the card. */
    fun bindData(item: MaterialItem, placeHolder: Boolean, showShadow: Boolean) {
        elevation = if (showShadow) resources.displayMetrics.density * 2 else 0f
        if (placeHolder) {
            Glide.with(context.applicationContext).clear(cover)
            cover.setImageDrawable(null)
            cover.setBackgroundColor(Color.parseColor("#F2F5F7"))
            name.text = ""
            proMark.visibility = View.GONE
            makeContainer.visibility = View.INVISIBLE
            return
        }
        cover.setBackgroundResource(R.drawable.video_placeholder)
        if (!TextUtils.isEmpty(item.imgUrl())) {
            Glide.with(context.applicationContext).load(item.imgUrl()).into(cover)
        } else {
            Glide.with(context.applicationContext).clear(cover)
            cover.setImageDrawable(null)
        }
        name.text = item.biName
        proMark.visibility = if (item.subscriptionModel.showInProItem) View.VISIBLE else View.GONE
        makeContainer.visibility = View.VISIBLE
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        makeContainer.setOnClickListener(l)
        makeButton.setOnClickListener(l)
    }

    fun setReportInfo(position: Int, from: Int, type: String?, page: Int) {
        reportPosition = position
        reportFrom = from
        reportType = type
        reportPage = page
    }

    /** The shared preview player the card may show its video in. */
    fun attachPlayer(videoPreviewView: VideoPreviewView?) {
        player = videoPreviewView
    }

    /** Takes the shared player out of this card if it is showing here. */
    fun detachPlayer() {
        if (player?.parent === this) {
            player?.detach()
        }
        player = null
    }

    fun getMakeButtonView(): TextView = makeButton
}
