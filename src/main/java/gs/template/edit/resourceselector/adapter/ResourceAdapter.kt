/*
 * Feeds the picker's cells to a RecyclerView. setData replaces the list, and onBindViewHolder
 * draws each cell, looking up its pick number in the caller's selected list at bind time. The
 * selected list is only read here, so its owner must notify the adapter after changing it for the
 * numbers to refresh.
 */
package gs.template.edit.resourceselector.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import gs.template.edit.R
import gs.template.edit.resourceselector.filter.SelectableFilter
import gs.template.edit.resourceselector.loader.LocalResource
import gs.template.edit.resourceselector.resource.ImageLoader

/**
 * The picker grid: with withCamera the first cell is the camera (a resource with an empty path),
 * then the resources of the current folder. A picked resource (in selected, by path) shows its
 * order number.
 */
class ResourceAdapter(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val selected: List<LocalResource?>,
    private val selectableFilters: List<SelectableFilter>?,
    private val withCamera: Boolean
) : RecyclerView.Adapter<ResourceAdapter.Holder>() {

    private val data = ArrayList<LocalResource>()
    private val failedUrl = SparseArray<String>()
    private var listener: OnItemClickListener? = null
    private var recyclerView: RecyclerView? = null

    init {
        // Runs setData with an empty list so the camera cell exists from the start when withCamera
        // is set; recyclerView is still null here, so nothing scrolls.
        setData(emptyList())
    }

    fun bindRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    fun setData(list: List<LocalResource>) {
        data.clear()
        // failedUrl is cleared along with the data because its keys are positions, which no longer
        // fit once the list is replaced.
        failedUrl.clear()
        if (withCamera) {
            // The camera placeholder has an empty path, no date, length 0 and no mime type; it is
            // what getResource(0) returns when withCamera is set.
            data.add(LocalResource("", null, 0, null))
        }
        data.addAll(list)
        notifyDataSetChanged()
        recyclerView?.scrollToPosition(0)
    }

    fun getResource(position: Int): LocalResource? = data.getOrNull(position)

    fun remove(position: Int) {
        if (position in data.indices) {
            data.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = if (withCamera && position == 0) TYPE_CAMERA else TYPE_RESOURCE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.rs_item_resource, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val resource = data[position]
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.image.setImageResource(R.drawable.rs_camera_cell)
            holder.order.visibility = View.VISIBLE
            holder.order.setText(R.string.rs_take_photo)
        } else {
            imageLoader.displayImage(context, resource.path ?: "", holder.image)
            // Matches by path, and a null slot never matches. E.g. selected = [a, null, b] gives b
            // index 2, shown as "3"; a resource that is not picked gets -1 and its label is
            // hidden.
            val order = selected.indexOfFirst { it != null && it.path == resource.path }
            holder.order.visibility = if (order >= 0) View.VISIBLE else View.GONE
            holder.order.text = (order + 1).toString()
        }
        holder.itemView.setOnClickListener {
            // Reads the position at tap time rather than the bound one, so a cell moved by remove
            // reports where it is now; taps on a detached holder (NO_POSITION) are ignored.
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                listener?.onItemClick(it, pos, failedUrl)
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.rs_item_image)
        val order: TextView = itemView.findViewById(R.id.rs_item_order)
    }

    companion object {
        private const val TYPE_CAMERA = 1
        private const val TYPE_RESOURCE = 2
    }
}
