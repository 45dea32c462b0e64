package gs.template.list.widget

import android.content.Context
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
 * A template card of the search results: cover (its height = width * ratio when a ratio is set), name, PRO mark
 * and make button; in a list mixing kinds of templates the name also tells the kind. Clicks on the card, the make
 * button or its frame all go to the one click listener with the view that was hit.
 */
open class MaterialCardCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val cover: ImageView
    private val name: TextView
    private val proMark: View
    private val makeContainer: View
    private val makeButton: View
    private var ratio = 0f

    init {
        LayoutInflater.from(context).inflate(R.layout.material_card_cell_content, this, true)
        cover = findViewById(R.id.card_cover)!!
        name = findViewById(R.id.card_name)!!
        proMark = findViewById(R.id.card_pro)!!
        makeContainer = findViewById(R.id.make_container)!!
        makeButton = findViewById(R.id.make_click_area)!!
    }

    /** Cover height / width; 0 keeps the layout's height. */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
        requestLayout()
    }

    fun setPlaceholderImage(resId: Int) {
        cover.setBackgroundResource(resId)
    }

    fun bindCell(item: MaterialItem, isMixed: Boolean) {
        if (!TextUtils.isEmpty(item.imgUrl())) {
            Glide.with(context.applicationContext).load(item.imgUrl()).into(cover)
        } else {
            Glide.with(context.applicationContext).clear(cover)
            cover.setImageDrawable(null)
        }
        name.text = if (isMixed && !TextUtils.isEmpty(item.biCateType)) "${item.biName} · ${item.biCateType}" else item.biName
        proMark.visibility = if (item.subscriptionModel.showInProItem) View.VISIBLE else View.GONE
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        makeContainer.setOnClickListener(l)
        makeButton.setOnClickListener(l)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratio > 0) {
            val params = cover.layoutParams
            val height = (MeasureSpec.getSize(widthMeasureSpec) * ratio).toInt()
            if (params.height != height) {
                params.height = height
                cover.layoutParams = params
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
