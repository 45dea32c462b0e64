/*
 * Binds a material card cell for items that cannot be made yet. After filtering fast double
 * clicks, a click on the card shows the "coming" toast. The one exception is a click outside the
 * make area on an item whose biCateType is TYPE_POSITION, which shows nothing. The make button is
 * restyled as disabled on every bind.
 */
package gs.template.list.home

import android.support.v4.app.FragmentActivity
import android.util.TypedValue
import com.chad.library.adapter.base.BaseViewHolder
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.widget.CompatMateialCardCell
import gs.template.util.CommonUtils
import gs.template.util.toast.ToastUtil

class HomeMaterialUnMakeRecyclerAdapter(activity: FragmentActivity?) :
    HomeMaterialSubRecyclerAdapter(activity) {

    override fun convert(helper: BaseViewHolder, materialItem: MaterialItem) {
        val position: Int = helper.adapterPosition
        val view = helper.getView<CompatMateialCardCell>(R.id.material_card_cell)
        view.bindData(materialItem, type == "type_holder", showShadow)
        view.setOnClickListener {
            // Fast repeated clicks are dropped before any toast is shown.
            if (CommonUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            // Ids of the make area always toast; any other id toasts unless the item is a
            // TYPE_POSITION category.
            when (it.id) {
                R.id.make_click_area, R.id.make_container -> {
                    ToastUtil.showToast(R.string.material_coming)
                }
                else -> {
                    if (MaterialItem.TYPE_POSITION == materialItem.biCateType) {
                        //TYPE_POSITION 类型不提示
                    } else {
                        ToastUtil.showToast(R.string.material_coming)
                    }
                }
            }
        }
        // The make button gets the coming-soon text at 12sp with disabled colours, so the item
        // cannot look makeable.
        view.getMakeButtonView().setText(R.string.material_coming)
        view.getMakeButtonView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
        view.getMakeButtonView().setBackgroundColor(view.getResources().getColor(R.color.button_text_color_disable))
        view.getMakeButtonView().setTextColor(view.getResources().getColor(R.color.com_bg_pressed_color))

        // The report position is 1-based among data rows, e.g. adapterPosition 3 with 1 header
        // gives 3; a result below 1, such as from NO_POSITION (-1), is clamped to 1.
        view.setReportInfo(Math.max(1, position - headerLayoutCount + 1), mFrom, type, 1)
    }
}
