package gs.template.list.home

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/**
 * A row of category titles (each with its icon) above the home lists; a tap reports the item and its position.
 */
class MaterialCategoryTitleAdapter : RecyclerView.Adapter<MaterialCategoryTitleAdapter.ViewHolder>() {
    private var items: Array<Item> = arrayOf()
    var listener: OnItemClickListener? = null

    open class IconTitleData(val iconResID: Int, val title: String)

    /** animationDrawable: an animated icon drawable id shown instead of the icon, 0 = none. */
    class Item(iconResID: Int, name: String?, val animationDrawable: Int) : IconTitleData(iconResID, name ?: "")

    interface OnItemClickListener {
        fun onItemClick(item: IconTitleData, pos: Int)
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setData(data: Array<Item>?) {
        items = data ?: arrayOf()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val padding = (parent.resources.displayMetrics.density * 8).toInt()
        return ViewHolder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.title
        val icon = if (item.animationDrawable != 0) item.animationDrawable else item.iconResID
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
        holder.textView.setOnClickListener { listener?.onItemClick(item, holder.adapterPosition) }
    }
}
