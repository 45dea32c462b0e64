/*
 * Binds MaterialItem rows into list cells that show a thumbnail, name, download icon, progress
 * overlay and selection mark, and reports a statistics event on each full bind. onBindViewHolder
 * stores RecyclerView's payload list on the ExtendViewHolder before the base adapter runs convert,
 * so convert can tell a partial refresh from a full bind. Partial refreshes change only the
 * selection or progress views. loadMoreFail writes the base adapter's private load-more fields
 * through reflection.
 */
package com.elbelix.template

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.edit.videoeditor.pojo.MaterialResolver
import gs.template.util.NetworkUtil
import gs.template.util.image.IImageService
import gs.template.util.image.XuanCornerImageView
import mt.service.billing.IBillingProxyService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import java.lang.reflect.Field

class ThemeFilterListAdapter(list: MutableList<MaterialItem>) :
    BaseQuickAdapter<MaterialItem, ThemeFilterListAdapter.ExtendViewHolder>(R.layout.filter_list_item, list) {
    /**
     * Keys of the map that each partial-refresh payload must be: the event value picks the branch
     * in convert, and the param value is its argument.
     */
    companion object {
        const val PAYLOAD_EVENT = "PAYLOAD_EVENT";
        const val PAYLOAD_PARAM = "PAYLOAD_PARAM";
    }
    /**
     * Holds the payloads of the current bind and is overwritten on every onBindViewHolder, so an
     * empty list means a full bind.
     */
    class ExtendViewHolder(val view: View) : BaseViewHolder(view) {
        var payloads: MutableList<Any>? = null;
    }

    override fun convert(helper: ExtendViewHolder?, item: MaterialItem?) {
        Logger.d("FilterListAdapter", "convert")

        // Each payload must be a Map. "selection" expects a Boolean and "progress" an Int, and
        // other event names are ignored.
        if (helper?.payloads != null && helper?.payloads!!.size > 0) {
            for (p in helper?.payloads!!) {
                val event = (p as Map<String, Any>).get(PAYLOAD_EVENT)
                val payload = p.get(PAYLOAD_PARAM)
                when (event) {
                    "selection" -> {
                        helper.setVisible(R.id.selected_view, payload as Boolean)
                    }
                    "progress" -> {
                        val progress = payload as Int
                        val progressView = helper.getView<View>(R.id.progress_view)
                        if (progress < 100) {
                            Logger.d("FilterListAdapter", "updating progress $payload")
                            val imgView = helper.getView<XuanCornerImageView>(R.id.thumbnail)
                            progressView?.visibility = View.VISIBLE
                            val lp = progressView.layoutParams
                            // The overlay height is the part still to download. With a 200 px
                            // thumbnail and progress 30, 200 * 70 / 100 gives 140 px.
                            lp.height = imgView.height * (100 - progress) / 100
                            progressView.layoutParams = lp
                            Logger.d("FilterListAdapter", "progress view height ${lp.height}")
                        } else {
                            // At progress 100 or more, the download icon and the overlay are
                            // hidden.
                            helper.setVisible(R.id.download_imageview, false)
                            progressView.visibility = View.INVISIBLE
                        }
                    }

                }
            }

            //这里只需要对holder.payloads有一些刷新即可。
            return;
        }

        // URLs that start with "http" load through the image service, sized from the view height.
        // Any other string is set as a local URI, and clearing it with null first makes ImageView
        // reload even when the URI is the same.
        val imgView = helper?.getView<XuanCornerImageView>(R.id.thumbnail)
        val resUrl = item?.imgUrl()
        if (resUrl != null) {
            if (resUrl.startsWith("http") && imgView != null) {
                val _imgService = Axis.getService(IImageService::class.java)
                _imgService?.universalLoadUrl(item!!.getMultPreImg(MaterialResolver(imgView.height)), imgView as ImageView, R.drawable.music_album_material_default_img,
                    -1)
            } else {
                imgView?.setImageURI(null)
                imgView?.setImageURI(Uri.parse(item!!.imgUrl()))
            }
        }

        helper?.setVisible(R.id.pro_view, false)
        helper?.setText(R.id.filter_name_tv, item?.biName)
        var progressView: View? = helper?.getView<View>(R.id.progress_view)
        // For items not yet downloaded, the overlay is shown only once progress reaches 1 and uses
        // the same height formula as the progress payload.
        if (item?.isDownloaded()!!) {
            helper?.setVisible(R.id.download_imageview, false)
            progressView?.visibility = View.INVISIBLE
        } else {
            helper?.setVisible(R.id.download_imageview, true)
            if (item.progress >= 1)
                progressView?.visibility = View.VISIBLE
            val layoutParams = progressView?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = imgView!!.height * (100 - item.progress) / 100
            }
        }
        helper?.setVisible(R.id.selected_view, item.selected)

        // key4, key6 and key7 are added only when the item has a value, and key5 only when the
        // billing service is registered.
        val params = Property()
        params.putString("key1", item.biId)
        params.putString("key2", if (item.needPay()) "1" else "0")
        params.putString("key3", "theme")
        if (item.blStrategy != null) params.putString("key4", item.blStrategy)
        if (item.dispatchId != null) params.putString("key6", item.dispatchId)
        if (item.strategy != null) params.putString("key7", item.strategy)
        Axis.getService(IBillingProxyService::class.java)?.let { params.putString("key5", if (it.isPurchased()) "1" else "0") }
        HiidoSDK.instance().reportTimesEvent(0, "20000", "0001", params)
    }

    /**
     * Stores the payloads first, because calling super without payloads is what leads to convert,
     * and convert reads them from the holder.
     */
    override fun onBindViewHolder(holder: ExtendViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.payloads = payloads
        super.onBindViewHolder(holder, position)
    }

    override fun loadMoreFail() {
        // Does nothing when the adapter has no load-more view.
        if (this.loadMoreViewCount == 0) return

        try {
            // Sets the base adapter's private mLoading to false and passes 1 to its LoadMoreView.
            // Both fields are looked up on the direct superclass, and a reflection error is only
            // logged.
            val mLoadingField: Field = ThemeFilterListAdapter::class.java.superclass!!.getDeclaredField("mLoading")
            mLoadingField.isAccessible = true
            mLoadingField.set(this, false)

            val mLoadMoreViewField: Field = ThemeFilterListAdapter::class.java.superclass!!.getDeclaredField("mLoadMoreView")
            mLoadMoreViewField.isAccessible = true
            val loadMoreViewObject: Any? = mLoadMoreViewField.get(this)

            if (loadMoreViewObject is LoadMoreView) {
                (loadMoreViewObject as LoadMoreView).setLoadMoreStatus(1)
            }
        } catch (ex: Exception) {
            Logger.e(TAG, "loadMoreFail", ex)
        }

        // The load-more row is redrawn only when a context exists and the network is available.
        if (mContext != null && NetworkUtil.isAvailable(mContext)) {
            notifyItemChanged(getLoadMoreViewPosition())
        }
    }
}
