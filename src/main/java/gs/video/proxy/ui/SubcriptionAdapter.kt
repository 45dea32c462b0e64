/*
 * Binds subscription offers into list rows for a purchase screen and styles one row as selected.
 * convert hands each row to bindSkuDetails. For items whose payType is "googlepay", it fills the
 * title and description from the Google Play SKU JSON; for other items it uses the item's own
 * price, title, currency and description. It then applies selected or unselected styling based on
 * isDefault. A row click calls performClick, which moves the isDefault flag from the row at
 * oldSelectIndex to the clicked row and redraws both, then notifies listener.
 */
package gs.video.proxy.ui

import android.graphics.Color
import android.support.v4.app.ActivityCompat
import com.android.billingclient.api.SkuDetails
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import gs.video.proxy.R
import gs.video.proxy.data.BillingProxyConfig
import mt.database.entity.AugmentedSkuDetails
import mt.service.billing.anno.SubscriptionPeriod
import tv.athena.klog.api.Logger

class SubcriptionAdapter :
    BaseQuickAdapter<AugmentedSkuDetails, BaseViewHolder>(R.layout.item_sub) {
    /**
     * Receives the tapped item after performClick has updated the selection state; the item may be
     * null.
     */
    interface ISubSelectListener {
        fun itemSelect(item: AugmentedSkuDetails?)
    }

    companion object {
    }

    var listener: ISubSelectListener? = null
    /**
     * SKU id compared against each item's sku; a matching "subs" Play item shows the free-trial
     * title instead of its price.
     */
    var selectSku = ""
    /**
     * Index of the row currently flagged isDefault, or -1 when none is known; setNewData and
     * performClick keep it in step with mData so the next click can clear the old row.
     */
    var oldSelectIndex = -1
    private val skuTitleAppNameRegex = "(?> \\(.+?\\))$".toRegex()
    override fun convert(helper: BaseViewHolder?, item: AugmentedSkuDetails?) {
        bindSkuDetails(helper, item)
    }
    protected fun bindSkuDetails(holder: BaseViewHolder?, item: AugmentedSkuDetails?) {
        // Play items need originalJson to build SkuDetails, so such a row is left unbound; a null
        // item has a null payType and falls through to the non-Play branch.
        if (item?.originalJson == null && item?.payType == "googlepay") {
            return
        }
        var typeStr = ""


        if (item?.payType == "googlepay") {
            val skuDetails = SkuDetails(item.originalJson)
            Logger.w("SubcriptionAdapter","skuDetails = ${skuDetails.originalJson}, price = ${skuDetails.price} d price = ${skuDetails.priceAmountMicros}")
            typeStr = if (item?.sku == selectSku && item?.type == "subs") {
                mContext.getString(R.string.sub_free_trial)
            } else {

                // Title is the formatted price followed by the period text SubscriptionPeriod
                // builds from the SKU's subscriptionPeriod.
                skuDetails.price + SubscriptionPeriod.toString(
                    mContext,
                    skuDetails.subscriptionPeriod
                )

            }
            holder?.setText(R.id.sub_title, typeStr)

            // The description appears only on the selected default "subs" row matching selectSku;
            // when islegal() is true, the price and period are embedded between two string
            // resources.
            if (item?.sku == selectSku && item?.isDefault == true && item?.type == "subs") {
                var desStr = ""
                if (BillingProxyConfig.islegal()) {
                    desStr =
                        mContext.getString(R.string.purchase_content_legal1) + skuDetails.price + SubscriptionPeriod.toString(
                            mContext,
                            skuDetails.subscriptionPeriod
                        ) + "." + mContext.getString(R.string.purchase_content_legal2)

                } else {
                    desStr = mContext.getString(R.string.purchase_content)

                }
                holder?.setText(R.id.sub_description, desStr)
                // With this holder, setGone(id, true) shows the view and false hides it (GONE).
                holder?.setGone(R.id.sub_description, true)
            } else holder?.setGone(R.id.sub_description, false)

        } else {

            item?.let {
                if (it.title != null)
                    // Non-Play title is the price joined directly to the title, or
                    // "currency:price" when title is null.
                    holder?.setText(R.id.sub_title, item.price + it.title)
                else holder?.setText(R.id.sub_title, item.currency + ":" + item.price)
            }
            if (item?.isDefault == true) {
                holder?.setText(
                    R.id.sub_description,
                    if (item?.description == null) null else item.description
                )
                // Description is shown only on the default row, and only when it is non-empty.
                holder?.setGone(
                    R.id.sub_description,
                    if (item == null || item.description == null || item.description!!.length <= 0) false
                    else true
                )
            } else holder?.setGone(R.id.sub_description, false)

        }

        // Selected styling; the save image, save text and discount views are shown together only
        // when discount is non-empty.
        if (item != null && item.isDefault) {
            holder?.let {
                holder?.setImageDrawable(
                    R.id.choose_image,
                    ActivityCompat.getDrawable(mContext, R.drawable.ic_icon_purchase_select)
                )
                holder?.setTextColor(
                    R.id.sub_title,
                    ActivityCompat.getColor(mContext, R.color.text_select)
                )
                holder?.setBackgroundRes(R.id.item_bg, R.drawable.sub_item_bg)
                holder?.setTextColor(
                    R.id.sub_description,
                    ActivityCompat.getColor(mContext, R.color.dark)
                )
                holder?.setGone(
                    R.id.sub_save_image,
                    if (item.discount == null || item.discount!!.length <= 0) false else true
                )
                holder?.setGone(
                    R.id.sub_save_text,
                    if (item.discount == null || item.discount!!.length <= 0) false else true
                )
                holder?.setGone(
                    R.id.sub_discount,
                    if (item.discount == null || item.discount!!.length <= 0) false else true
                )
                holder?.setText(
                    R.id.sub_discount,
                    if (item.discount == null) "" else item.discount
                )
            }
        } else {
            // Unselected styling, also applied when item is null.
            holder?.setBackgroundColor(R.id.item_bg, Color.TRANSPARENT)
            holder?.setImageDrawable(
                R.id.choose_image,
                ActivityCompat.getDrawable(mContext, R.drawable.ic_icon_purchase_unselect)
            )
            holder?.setTextColor(
                R.id.sub_title,
                ActivityCompat.getColor(mContext, R.color.text_unselect)
            )
            holder?.setTextColor(
                R.id.sub_description,
                ActivityCompat.getColor(mContext, R.color.text_unselect)
            )
            holder?.setGone(R.id.sub_save_image, false)
            holder?.setGone(R.id.sub_save_text, false)
            holder?.setGone(R.id.sub_discount, false)
        }

        holder?.itemView?.setOnClickListener {
            // Position is read at click time, so it reflects the row's current place; listener is
            // called even when performClick changed nothing.
            var pos = holder.layoutPosition
            performClick(pos)
            listener?.itemSelect(item)
        }
    }

    // Marks the item at pos as the default and clears the previous default item
    fun performClick(pos: Int) {
        // Acts only when pos is in range and that row is not already default, so re-tapping the
        // selected row changes nothing. Example: default at 0, click on 2 sets row 2, clears row
        // 0, and oldSelectIndex becomes 2.
        if (mData.getOrNull(pos)?.isDefault == false) {
            mData.getOrNull(pos)?.isDefault = true
            notifyItemChanged(pos)
            if (oldSelectIndex != -1) {
                mData.getOrNull(oldSelectIndex)?.isDefault = false
                notifyItemChanged(oldSelectIndex)
            }
            oldSelectIndex = pos

        }
    }

    override fun setNewData(data: MutableList<AugmentedSkuDetails>?) {
        super.setNewData(data)
        // If several rows are flagged default, the last one's index is kept.
        data?.forEachIndexed { index, augmentedSkuDetails ->
            if (augmentedSkuDetails.isDefault) {
                oldSelectIndex = index
            }
        }
    }
}
