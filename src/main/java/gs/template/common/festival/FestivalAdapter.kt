/*
 * Shows festival names in a RecyclerView, one row from item_festival per name. setNewData replaces
 * the whole list and redraws every row.
 */
package gs.template.common.festival

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import gs.template.common.R

/**
 * The festival names of the reminder screen, one row each.
 */
class FestivalAdapter : RecyclerView.Adapter<FestivalAdapter.Holder>() {
    private var data: List<String> = emptyList()

    fun setNewData(list: List<String>?) {
        // Null becomes an empty list, so the count is 0 and no rows are shown.
        data = list ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_festival, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The position always comes from the current list, because each data replacement is
        // followed by notifyDataSetChanged.
        holder.name.text = data[position]
    }

    override fun getItemCount(): Int = data.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The name view is looked up once per holder, not on each bind.
         */
        val name: TextView = view.findViewById(R.id.festival_name)
    }
}
