/*
 * Shows recommended material items as card cells in a RecyclerView and turns taps on them into a
 * click report plus a launch of the material editor. For each row, convert calls bindMaterialItem,
 * which binds the card, sets its report info and installs a click listener that holds the adapter
 * position read at bind time. clickItem routes a tap by the item's intro-dialog flag, the clicked
 * view's id, the item's category and its aiType. Every route that proceeds ends in
 * reportAndOpenEditor, which sends a Hiido event before opening the editor. Each view holder built
 * through the factory overrides is also appended to cacheViewHolder.
 */
package gs.template.list.widget

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import gs.template.edit.videoeditor.MaterialIntroDialog
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.edit.MaterialEditActivity
import gs.template.util.ActivityContextUtil
import gs.template.util.CommonUtils
import gs.template.util.toast.ToastUtil
import mt.service.billing.IBillingProxyService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import kotlin.math.max

/**
 * the adapter layer for RecyclerViews
 */
open class MaterialRecommendRecyclerAdapter : BaseQuickAdapter<RecommmendMaterialItem, BaseViewHolder>(R.layout.material_list_item) {

    companion object {
        private const val TAG = "MaterialRecommendRecyclerAdapter"
    }

    private var showShadow = false
    /**
     * Compared with "type_holder" to pick the card's holder mode; it also goes into report info
     * and the intro dialog, with null sent as "".
     */
    private var type: String? = null
    /**
     * Source code passed through to the card's report info and the intro dialog; it starts at -1.
     */
    private var mFrom = -1

    /**
     * Each override below appends the holder it returns here.
     */
    private var cacheViewHolder = mutableListOf<BaseViewHolder>()

    private val dataList = mutableListOf<RecommmendMaterialItem>()

    override fun convert(helper: BaseViewHolder, item: RecommmendMaterialItem) {
        bindMaterialItem(helper, item)
    }

    override fun createBaseViewHolder(view: View?): BaseViewHolder {
        Logger.d(TAG, "createBaseViewHolder")
        return super.createBaseViewHolder(view).also { cacheViewHolder.add(it) }
    }

    override fun createBaseViewHolder(group: ViewGroup?, layoutResId: Int): BaseViewHolder {
        Logger.d(TAG, "createBaseViewHolder 1")
        return super.createBaseViewHolder(group, layoutResId).also { cacheViewHolder.add(it) }
    }

    override fun onCreateDefViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder {
        Logger.d(TAG, "onCreateDefViewHolder")
        return super.onCreateDefViewHolder(group, viewType).also { cacheViewHolder.add(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder{
        Logger.d(TAG, "onCreateViewHolder")
        return super.onCreateViewHolder(parent, viewType).also { cacheViewHolder.add(it) }
    }

    protected open fun bindMaterialItem(helper: BaseViewHolder, materialItem:RecommmendMaterialItem) {
        // This position is read once at bind time and reused by the click listener. Every rank
        // below is max(1, position - headerLayoutCount + 1): with one header, position 3 gives
        // rank 3, while position -1 (no position) gives -1 and is raised to 1.
        val position = helper.adapterPosition
        Logger.d(TAG, "convert")
        val cardCell = helper.getView<CompatMateialCardCell>(R.id.material_card_cell)
        // The second argument is true only when type is exactly "type_holder".
        cardCell.bindData(materialItem.item, type == "type_holder", showShadow)
        cardCell.setOnClickListener { view ->
            if (CommonUtils.isFastDoubleClick()) {
                return@setOnClickListener
            }
            clickItem(materialItem, position, view)
        }
        // report
        cardCell.setReportInfo(max(1, position - headerLayoutCount + 1),
            mFrom, type ?: "", 1)
    }

    fun clickItem(materialItem: RecommmendMaterialItem, position: Int, view: View) {
        val adapterPosition = position
        // When the item asks for an intro dialog, the editor is not opened here; the same routing
        // runs later in tryNow, when the user confirms in the dialog.
        if (materialItem.item.subscriptionModel.showIntroDialog) {
            val dialogFragment: MaterialIntroDialog = MaterialIntroDialog
                .newInstance(materialItem.item, max(1, adapterPosition - headerLayoutCount + 1), mFrom,
                    type ?: "")
            val fragmentActivity: FragmentActivity = ActivityContextUtil.getFragmentActivityFromContext(mContext)
            dialogFragment.show(fragmentActivity.supportFragmentManager, "intro dialog")
            dialogFragment.listener = object : MaterialIntroDialog.OnDialogListener {
                override fun tryNow() {
                    // Taps from make_click_area or make_container open the editor with no category
                    // or aiType check.
                    if (view.id == R.id.make_click_area || view.id == R.id.make_container) {
                        view.context.also {
                            reportAndOpenEditor(it, materialItem.item, max(1, adapterPosition - headerLayoutCount + 1))
                        }
                    } else {
                        // For any other view, items whose biCateType equals TYPE_POSITION do
                        // nothing.
                        if (MaterialItem.TYPE_POSITION != materialItem.item.biCateType) {
                            // check reality template
                            if (materialItem.item.aiType != 0) {
                                // A non-zero aiType shows a toast and stops before any report or
                                // launch.
                                ToastUtil.showToast(R.string.not_valid_template)
                                return
                            }
                            view.context.also {
                                reportAndOpenEditor(it, materialItem.item, max(1, adapterPosition - headerLayoutCount + 1))
                            }
                        }
                    }
                }
            }
        } else {
            // Same routing as the dialog path, but here the make-area case uses the adapter's
            // mContext instead of the view's context.
            if (view.id == R.id.make_click_area || view.id == R.id.make_container) {
                mContext.also {
                    reportAndOpenEditor(it, materialItem.item, max(1, adapterPosition - headerLayoutCount + 1))
                }
                return
            } else {
                if (MaterialItem.TYPE_POSITION != materialItem.item.biCateType) {
                    // check reality template
                    if (materialItem.item.aiType != 0) {
                        ToastUtil.showToast(R.string.not_valid_template)
                        return
                    }
                    view.context.also {
                        reportAndOpenEditor(it, materialItem.item, max(1, adapterPosition - headerLayoutCount + 1))
                    }
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val adapterPosition = holder.adapterPosition
        Logger.d(TAG, "onViewAttachedToWindow: ${holder.adapterPosition}, ${holder.layoutPosition}")
        // adapterPosition is -1 when the holder is not bound to a position, so the bounds check
        // keeps data[adapterPosition] in range.
        if (adapterPosition >= 0 && data.size > adapterPosition) {
            // The description is the bare position, for example "4".
            holder.itemView.contentDescription = "$adapterPosition"
            var materialItem: RecommmendMaterialItem? = data[adapterPosition]
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        handleViewDetached(holder)
    }

    /**
     * Open so subclasses can add work on detach; the superclass detach still runs here.
     */
    open fun handleViewDetached(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        Logger.d(TAG, "-------onViewDetachedFromWindow: ${holder.adapterPosition}, ${holder.layoutPosition}")
    }

    private fun reportAndOpenEditor(context: Context, materialItem: MaterialItem, from: Int) {
        // report
        val hiido = Property()
        hiido.putString("key1", materialItem.biId)
        // key2 is "1" for items that need payment and "0" otherwise.
        hiido.putString("key2", if (materialItem.needPay()) "1" else "0")
        // key4, key6 and key7 are added only when their fields are non-null.
        materialItem.blStrategy?.also {
            hiido.putString("key4", it)
        }
        materialItem.dispatchId?.also {
            hiido.putString("key6", it)
        }
        materialItem.strategy?.also {
            hiido.putString("key7", it)
        }
        // key5 (purchased "1" or "0") is added only if Axis returns a billing service.
        val impl = Axis.getService(IBillingProxyService::class.java)
        impl?.run {
            hiido.putString("key5", if(isPurchased()) "1" else "0" )
        }
        HiidoSDK.instance().reportTimesEvent(0, "20000", "0002", hiido)
        // from is the 1-based rank worked out by the caller. If the launching context is itself a
        // MaterialEditActivity, it is finished right after this launch, so the new editor takes
        // its place.
        MaterialEditActivity.launch(context, materialItem, from, 3,
            "", false, true)
        // if activity finish here!!
        if (context is MaterialEditActivity) {
            (context).finish()
        }
    }
}
