/*
 * Binds material cards in a list, opens the material editor when a card is tapped, and lends one
 * shared video preview view to whichever cards are on screen. convert binds each card and sets its
 * click listener. The click path goes through jump2MaterialEdit, which sends an analytics event.
 * On API 23 and above, when a permission helper has been set, it first asks for storage and
 * calendar permissions and then launches the editor. Without a helper, or on older versions, it
 * launches straight away. Callers set the shared player with attachPlayer and the helper with
 * setFragmentPermissHelper. The attach and detach hooks then pass that player to cells or take it
 * back.
 */
package gs.template.list.home

import android.Manifest
import android.content.Context
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.view.View
import com.ai.fly.settings.festival.IFestivalService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import gs.template.common.event.EnterMaterialEdit
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import gs.template.list.edit.MaterialEditLauncher
import gs.template.list.player.SmallVideoPrepareManager
import gs.template.list.widget.CompatMateialCardCell
import gs.template.list.widget.VideoPreviewView
import gs.template.util.CommonUtils
import gs.template.util.HiidoReporter
import gs.template.util.RuntimeContext
import gs.template.util.permission.PermissionCallback
import gs.template.util.permission.RequestPermissionHelper
import gs.template.util.toast.ToastUtil
import mt.service.billing.IBillingProxyService
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger

open class HomeMaterialSubRecyclerAdapter(val activity: FragmentActivity?) :
    BaseQuickAdapter<MaterialItem, BaseViewHolder>(R.layout.material_list_item) {
    private var fragmentPermissHelper: RequestPermissionHelper? = null
    /**
     * Read in convert during binding, so only cards bound after addList or replaceList change it
     * pick up the new value.
     */
    var showShadow = false
    /**
     * Shared preview view given to each card as it attaches; it stays null until attachPlayer is
     * called, and cells then receive null.
     */
    private var player: VideoPreviewView? = null
    /**
     * The value "type_holder" switches cards into holder mode; the same value is also forwarded to
     * reporting and the editor, with null sent as an empty string.
     */
    var type: String? = null
    var mFrom = -1

    override fun convert(helper: BaseViewHolder, item: MaterialItem) {
        // Captured at bind time, so the click listener and the report both use the index from the
        // last bind.
        val position = helper.adapterPosition
        val cardCell = helper.getView<CompatMateialCardCell>(R.id.material_card_cell)
        cardCell.bindData(
            item,
            type == "type_holder",
            showShadow
        )
        cardCell.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (CommonUtils.isFastDoubleClick()) {
                        return
                    }
                    // The make area and make container always open the editor; other clicks open
                    // it only for items whose category is not TYPE_POSITION and whose aiType is 0,
                    // and a nonzero aiType shows a toast instead.
                    if (view.id == R.id.make_click_area || view.id == R.id.make_container) {
                        jump2MaterialEdit(
                            mContext,
                            item,
                            Math.max(
                                1,
                                position - headerLayoutCount + 1
                            )
                        )
                    } else if (MaterialItem.TYPE_POSITION != item.biCateType) {
                        if (item.aiType != 0) {
                            ToastUtil.showToast(R.string.not_valid_template)
                        } else {
                            jump2MaterialEdit(
                                view.context,
                                item,
                                Math.max(
                                    1,
                                    position - headerLayoutCount + 1
                                )
                            )
                        }
                    }
                }
            }
        )
        // Uses the same 1-based, header-excluding position as the click path, so the reported
        // index and the editor index match.
        cardCell.setReportInfo(
            Math.max(1, position - headerLayoutCount + 1),
            mFrom,
            type ?: "",
            1
        )
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val position = holder.adapterPosition
        Logger.d(
            TAG,
            "onViewAttachedToWindow: " + holder.adapterPosition + ", " + holder.layoutPosition
        )
        // adapterPosition can be -1 (no position) or past the data while items change, so the
        // content description is set only for a valid index.
        if (position >= 0 && data.size > position) {
            holder.itemView.setContentDescription(Integer.toString(position))
            val item: MaterialItem = data[position]
        }
        val cardCell =
            holder.getView<CompatMateialCardCell>(R.id.material_card_cell)
        if (cardCell != null) {
            // Cards bound before attachPlayer runs receive null here.
            cardCell.attachPlayer(player)
        }
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val cardCell =
            holder.getView<CompatMateialCardCell>(R.id.material_card_cell)
        if (cardCell != null) {
            // Pairs with attachPlayer in onViewAttachedToWindow, so a card holds the shared player
            // only while it is attached.
            cardCell.detachPlayer()
        }
    }

    private fun jump2MaterialEdit(context: Context, item: MaterialItem, position: Int) {
        val property: Property = Property()
        if (item != null) {
            property.putString("key1", item.biId)
            property.putString("key2", if (item.needPay()) "1" else "0")
            if (item.blStrategy != null) {
                property.putString("key4", item.blStrategy)
            }
            if (item.dispatchId != null) {
                property.putString("key6", item.dispatchId)
            }
            if (item.strategy != null) {
                property.putString("key7", item.strategy)
            }
        }
        val service: IBillingProxyService? =
            Axis.getService(IBillingProxyService::class.java)
        if (null != service) {
            // The purchase flag is added only when the billing service resolves; otherwise the
            // event is sent without it.
            property.putString("key5", if (service.isPurchased()) "1" else "0")
        }
        HiidoSDK.instance().reportTimesEvent(0L, "20000", "0002", property)
        // Runtime permissions exist only from API 23, and a missing helper also skips the request;
        // in that case the editor opens with no permission prompt and no calendar report.
        if (Build.VERSION.SDK_INT >= 23 && null != fragmentPermissHelper) {
            fragmentPermissHelper!!.requestPermissionsWithCallback(
                object : PermissionCallback {
                    override fun hasPermission() {
                        // EnterMaterialEdit is posted before the editor starts on every path.
                        Sly.postMessage(EnterMaterialEdit(item.needPay()))
                        MaterialEditLauncher.launch(
                            context,
                            item,
                            position,
                            1,
                            mFrom,
                            if (type.isNullOrBlank()) "" else type!!
                        )
                        // The release runs after the editor launch on every path.
                        SmallVideoPrepareManager.release()
                        // Calendar permissions are checked on their own, because the user may
                        // grant storage but deny calendar. The report sends "1" only when both
                        // calendar permissions are granted, which is also when the festival step
                        // is attempted.
                        if (null != fragmentPermissHelper && fragmentPermissHelper!!.checkPermissionGranted(
                                listOf(
                                    "android.permission.READ_CALENDAR",
                                    "android.permission.WRITE_CALENDAR"
                                )
                            )
                        ) {
                            val indiaFestivalService: IFestivalService? =
                                Axis.getService(IFestivalService::class.java)
                            if (null != indiaFestivalService) {
                                indiaFestivalService.addIndiaFestival(
                                    RuntimeContext.getApplicationContext(),
                                    null
                                )
                            }
                            HiidoReporter.report("24000", "0001", "1")
                        } else {
                            HiidoReporter.report("24000", "0001", "0")
                        }
                    }

                    // Denial still opens the editor, so only the festival step is skipped and "0"
                    // is reported.
                    override fun noPermission() {
                        Sly.postMessage(EnterMaterialEdit(item.needPay()))
                        MaterialEditLauncher.launch(
                            context,
                            item,
                            position,
                            1,
                            mFrom,
                            if (type.isNullOrBlank()) "" else type!!
                        )
                        SmallVideoPrepareManager.release()
                        HiidoReporter.report("24000", "0001", "0")
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
            )
        } else {
            // No permission prompt and no calendar report on this branch; only the event, the
            // launch and the release take place.
            Sly.postMessage(EnterMaterialEdit(item.needPay()))
            MaterialEditLauncher.launch(
                context, item, position,
                1, mFrom, if (type.isNullOrBlank()) "" else type!!
            )
            SmallVideoPrepareManager.release()
        }
    }

    fun addList(addedList: List<MaterialItem>) {
        // showShadow is set before addData, so the cards that addData binds are drawn without a
        // shadow.
        showShadow = false
        addData(addedList)
    }

    fun replaceList(replacedList: List<MaterialItem>) {
        // showShadow is set before replaceData, so the rebound list is drawn with a shadow.
        showShadow = true
        replaceData(replacedList)
    }

    /**
     * Counts only data items; header rows are not included.
     */
    val itemListSize: Int
        get() = data.size

    fun attachPlayer(videoPreviewView: VideoPreviewView?) {
        player = videoPreviewView
    }

    fun setFragmentPermissHelper(fragmentPermissHelper: RequestPermissionHelper?) {
        this.fragmentPermissHelper = fragmentPermissHelper
    }

    fun detachPlayer() {
        player = null
    }

    companion object {
        protected const val TAG = "HomeMaterialSubRecyclerAdapter"
    }
}
