/*
 * Binds a list of snapshot path strings into item views, where an empty string marks a slot with
 * no snapshot. Each setNewData recomputes selectedIndex as the number of non-empty entries, so the
 * slot after the filled ones is highlighted. Binding loads each item through the image service
 * with a selected or unselected placeholder. It shows the 1-based slot number only on empty slots.
 */
package gs.template.edit.videoeditor.record.ui

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import gs.template.edit.R
import gs.template.util.image.IImageService
import tv.athena.core.axis.Axis

class RecordSnapshotAdapter(layoutResId: Int, data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    var selectedIndex = 0
        private set

    constructor(data: MutableList<String>?) : this(R.layout.item_effect_record, data)

    constructor() : this(R.layout.item_effect_record, ArrayList())

    override fun convert(helper: BaseViewHolder?, item: String?) {
        convertSnapshot(helper, item)
    }

    override fun setNewData(data: MutableList<String>?) {
        // The count covers non-empty entries anywhere in the list. For example, ["a", "b", "", ""]
        // gives 2, which highlights the third slot. A null list leaves 0.
        selectedIndex = 0
        data?.let {
            for (item in data) {
                if (item == "") {
                    continue
                }
                selectedIndex++
            }
        }
        super.setNewData(data)
    }

    protected fun convertSnapshot(helper: BaseViewHolder?, item: String?) {
        helper?.getView<ImageView>(R.id.snapshot_img)?.let {
            val defaultResId = if (helper.layoutPosition == selectedIndex) R.drawable.ve_effect_record_img_seleted
            else R.drawable.ve_effect_record_img_unseleted
            // A null item throws here, because item is asserted non-null before loading.
            Axis.getService(IImageService::class.java)?.universalLoadUrl(item!!, it, defaultResId, false, false, 2)

            if (item.equals("")) {
                helper.setVisible(R.id.snapshot_index, true)
            } else {
                helper.setVisible(R.id.snapshot_index, false)
            }
        }
        // The number text is set for every item, including those where it is hidden.
        helper?.setText(R.id.snapshot_index, (helper.layoutPosition + 1).toString())
    }
}
