/*
 * Backs the picker's folder list. setData copies the folders and chooses the selected one, and
 * setSelectedFolder moves the mark. onBindViewHolder compares each folder's path with the selected
 * folder's path to set the row's selected state. Clicks report the tapped position to the
 * OnItemClickListener.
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
import gs.template.edit.resourceselector.loader.LocalResourceFolder
import gs.template.edit.resourceselector.resource.ImageLoader

/**
 * The folder list of the picker: cover (the newest resource), name and count; the selected folder
 * is marked.
 */
class ResourceFolderAdapter(
    private val context: Context,
    private val imageLoader: ImageLoader
) : RecyclerView.Adapter<ResourceFolderAdapter.Holder>() {

    private val folders = ArrayList<LocalResourceFolder>()
    private var listener: OnItemClickListener? = null
    private var selectedFolder: LocalResourceFolder? = null

    /**
     * Takes the folders; the selected one stays selected when a folder with its path is among
     * them, otherwise the first folder is.
     */
    fun setData(list: List<LocalResourceFolder>, selected: LocalResourceFolder?) {
        folders.clear()
        folders.addAll(list)
        // Matching by path rather than identity lets a reloaded list keep the choice: if the new
        // list holds a folder with the old one's path, that new object becomes selected. With no
        // match or a null selected, the first folder is chosen; an empty list leaves null.
        selectedFolder = folders.firstOrNull { it.path == selected?.path } ?: folders.firstOrNull()
        notifyDataSetChanged()
    }

    /**
     * Throws on an out-of-range position, unlike ResourceAdapter.getResource, which returns null.
     */
    fun getFolder(position: Int): LocalResourceFolder = folders[position]

    fun getSelectedFolder(): LocalResourceFolder? = selectedFolder

    fun setSelectedFolder(folder: LocalResourceFolder?) {
        selectedFolder = folder
        // Redraws every row because both the previously and the newly selected rows change state.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.rs_item_folder, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val folder = folders[position]
        holder.name.text = folder.name
        holder.count.text = folder.resourceList.size.toString()
        // The cover is the folder's first resource. An empty folder or a null path skips loading,
        // leaving whatever image the recycled view held.
        folder.resourceList.firstOrNull()?.path?.let { imageLoader.displayImage(context, it, holder.cover) }
        holder.itemView.isSelected = folder.path == selectedFolder?.path
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                // Folders report no load failures, so each click passes a fresh empty SparseArray.
                listener?.onItemClick(it, pos, SparseArray())
            }
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.rs_folder_cover)
        val name: TextView = itemView.findViewById(R.id.rs_folder_name)
        val count: TextView = itemView.findViewById(R.id.rs_folder_count)
    }
}
