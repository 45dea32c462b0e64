/*
 * Shows material effects as circular preview thumbnails and manages which one is selected and
 * downloaded. init sets each item's download state from whether its material is already on disk.
 * selectIndex moves the selected flag, then either hands the list to effectSelectListener or
 * starts downloadMaterial. Download progress arrives through RxJava on the main thread, updates
 * the item and refreshes its row with a payload, and convert answers a payload by changing only
 * animation and visibility. Adapter positions run one above data indexes, and onDestory drops
 * pending download subscriptions.
 */
package gs.template.edit.videoeditor.component.camera

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import gs.template.edit.R
import gs.template.util.NetworkUtil
import gs.template.util.http.download.DownloadMgr
import gs.template.util.http.download.FileInfo
import gs.template.util.image.IImageService
import gs.template.util.log.MLog
import gs.template.util.toast.NorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis

class MaterialEffectAdapter(val context: Context, list: MutableList<MaterialItemInfo>)
    : BaseQuickAdapter<MaterialItemInfo, ExtendViewHolder>(
    R.layout.ve_effect_item, list
) {
    /**
     * Holds every download subscription so onDestory can cancel them together.
     */
    private val compositeDisposable = CompositeDisposable()

    var effectSelectListener: IEffectSelectListener? = null

    /**
     * When true, payload binds leave only the row at getSelectIndex() + 1 visible.
     */
    var hideOther = false
        set(value) {
            field = value
        }

    /**
     * Makes progress and downloadState match the stored download flag before the first bind, so a
     * row never starts in DOWNLOADING.
     */
    init {
        for (item in data) {
            if (item.materialItem.isDownloaded) {
                item.progress = 1f
                item.downloadState = MaterialItemInfo.DownloadState.DOWNLOADED
            } else {
                item.progress = 0f
                item.downloadState = MaterialItemInfo.DownloadState.NONE
            }
        }
    }

    /**
     * Relies on onBindViewHolder storing payloads on the holder first. A non-empty payload list
     * means a partial refresh, and an empty list means a full bind that loads the thumbnail.
     */
    override fun convert(helper: ExtendViewHolder?, item: MaterialItemInfo?) {
        if ((helper?.payloads?.size ?: 0) > 0) {
            // payload refresh: only download animation and visibility
            if (item?.downloadState == MaterialItemInfo.DownloadState.NONE) {
                helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)?.stopAnim()
            } else if (item?.downloadState == MaterialItemInfo.DownloadState.DOWNLOADING) {
                helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)?.startAnim()
            } else if (item?.downloadState == MaterialItemInfo.DownloadState.DOWNLOADED) {
                helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)?.stopAnim()
            }

            // Payload 2 only updates visibility and returns. Any other payload, such as the 1 sent
            // by selectIndex and downloadMaterial, also updates the download and filter icons.
            val extra = helper?.payloads?.getOrNull(0)
            if (extra == 2) {
                val layoutPosition = helper!!.layoutPosition
                if (hideOther) {
                    // The + 1 turns the data index into an adapter position. When nothing is
                    // selected, getSelectIndex returns 1, so only position 2 stays visible.
                    if (layoutPosition == this.getSelectIndex() + 1) {
                        helper.itemView?.visibility = View.VISIBLE
                    } else {
                        helper.itemView?.visibility = View.INVISIBLE
                    }
                } else {
                    helper.itemView?.visibility = View.VISIBLE
                }
                return
            }


            if (hideOther) {
                val layoutPosition = helper?.layoutPosition
                if (layoutPosition == this.getSelectIndex() + 1) {
                    helper?.itemView?.visibility = View.VISIBLE
                } else {
                    helper?.itemView?.visibility = View.INVISIBLE
                }
            } else {
                helper?.itemView?.visibility = View.VISIBLE
            }

            // The progress view's own visibility is not changed here, so on a partial bind it
            // keeps whatever the last full bind gave it.
            helper?.setVisible(
                R.id.ve_effect_record_download_img,
                item?.downloadState == MaterialItemInfo.DownloadState.NONE
            )
            helper?.setVisible(
                R.id.ve_effect_record_filter_img,
                item?.downloadState == MaterialItemInfo.DownloadState.DOWNLOADING
            )
        } else {
            helper?.getView<ImageView>(R.id.ve_effect_record_img)?.apply {
                Axis.getService(IImageService::class.java)?.loadUrl(
                    item?.materialItem?.previewImgUrl,
                    this,
                    R.drawable.placeholder_default,
                    true,
                    true,
                    CircleCrop(),
                    2
                )
            }

            when (item?.downloadState) {
                MaterialItemInfo.DownloadState.NONE -> {
                    helper?.setVisible(R.id.ve_effect_record_download_img, true)
                    helper?.setVisible(R.id.ve_effect_record_download_progress, false)
                    helper?.setVisible(R.id.ve_effect_record_filter_img, false)
                    helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
                        ?.stopAnim()
                }
                MaterialItemInfo.DownloadState.DOWNLOADING -> {
                    helper?.setVisible(R.id.ve_effect_record_download_img, false)
                    helper?.setVisible(R.id.ve_effect_record_download_progress, true)
                    helper?.setVisible(R.id.ve_effect_record_filter_img, true)
                    helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
                        ?.startAnim()
                }
                MaterialItemInfo.DownloadState.DOWNLOADED -> {
                    helper?.setVisible(R.id.ve_effect_record_download_img, false)
                    helper?.setVisible(R.id.ve_effect_record_download_progress, false)
                    helper?.setVisible(R.id.ve_effect_record_filter_img, false)
                    helper?.getView<MaterialDownloadView>(R.id.ve_effect_record_download_progress)
                        ?.stopAnim()
                }
                // A null item gets no visibility changes and no animation change.
                null -> {}
            }
        }

        if (helper != null) {
            // The position is read when the click happens, not when the row is bound, so the value
            // stays right after rows move. The listener is set again on every bind.
            helper.itemView?.setOnClickListener { effectSelectListener?.onItemClick(helper.layoutPosition) }
        }
    }

    override fun createBaseViewHolder(view: View?): ExtendViewHolder {
        return ExtendViewHolder(view)
    }

    override fun onBindViewHolder(holder: ExtendViewHolder, position: Int, payloads: MutableList<Any>) {
        // Must run before super, because super calls convert, which reads these payloads.
        holder.payloads = payloads
        super.onBindViewHolder(
            holder,
            position,
            payloads
        )
    }

    interface IEffectSelectListener {
        fun onEffectSelect(itemList: MutableList<MaterialItemInfo>)
        fun onItemClick(pos: Int)
    }

    fun getSelectIndex(): Int {
        data.forEachIndexed { index, item ->
            if (item.selected) {
                return index
            }
        }
        // falls back to 1 when nothing is selected
        return 1
    }

    /**
     * pos is a data index. With a selection at index 3 and pos 5, the method clears index 3,
     * selects index 5 and refreshes adapter positions 4 and 6 with payload 1.
     */
    fun selectIndex(pos: Int) {
        // last selected index, 0 when nothing is selected
        var selectIndex = 0
        data.forEachIndexed { index, item ->
            if (item.selected) {
                selectIndex = index
            }
        }
        // Because selectIndex defaults to 0, choosing index 0 while nothing is selected also
        // returns here, so nothing is selected or downloaded.
        if (selectIndex == pos) {
            return
        }
        data.getOrNull(selectIndex)?.selected = false
        notifyItemChanged(selectIndex + 1, 1)
        data.getOrNull(pos)?.selected = true
        notifyItemChanged(pos + 1, 1)
        data.getOrNull(pos)?.apply {
            if (downloadState == MaterialItemInfo.DownloadState.DOWNLOADED) {
                effectSelectListener?.onEffectSelect(data)
            } else {
                // downloadMaterial expects an adapter position, so the data index is shifted by 1.
                downloadMaterial(this, pos + 1)
            }
        }
    }

    public fun downloadMaterial(item: MaterialItemInfo, pos: Int) {
        // An item that is already downloading or downloaded returns here, so a second tap never
        // starts a second download.
        if (item.downloadState == MaterialItemInfo.DownloadState.DOWNLOADING ||
            item.downloadState == MaterialItemInfo.DownloadState.DOWNLOADED
        ) {
            return
        }

        // A network type of -1 is treated as no connection: the method shows an error toast and
        // leaves the state as NONE.
        if (NetworkUtil.getNetWorkType() == -1) {
            NorToast.error(R.string.str_null_network)
            return
        } else {
            MLog.w("MaterialEffectAdapter", "downloadMaterial")
            item.downloadState = MaterialItemInfo.DownloadState.DOWNLOADING
            item.progress = 0f

            notifyItemChanged(pos, 1)
        }

        compositeDisposable.add(DownloadMgr.getIns().downloadWithProgress(
            item.materialItem.resourceURL(),
            item.materialItem.resourcePath()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<FileInfo> {
                override fun accept(fileInfo: FileInfo) {
                    // The listener is only told if the item is still selected when the download
                    // finishes, so a download that finishes after the user picked another effect
                    // does not switch the effect.
                    if (fileInfo.mIsDone) {
                        MLog.w("MaterialEffectAdapter", "download finished")
                        item.downloadState = MaterialItemInfo.DownloadState.DOWNLOADED
                        item.progress = 1f
                        if (item.selected) {
                            effectSelectListener?.onEffectSelect(data)
                        }
                    } else {
                        MLog.w("MaterialEffectAdapter", "download progress ${fileInfo.mProgress}")
                        item.downloadState = MaterialItemInfo.DownloadState.DOWNLOADING
                        // mProgress is read as a percentage. For example, 40 becomes 0.4.
                        item.progress = fileInfo.mProgress / 100f
                    }
                    notifyItemChanged(pos, 1)
                }
            },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // On failure the state goes back to NONE, so a later selectIndex or
                        // downloadMaterial call can retry.
                        item.downloadState = MaterialItemInfo.DownloadState.NONE
                        item.progress = 0f
                        notifyItemChanged(pos, 1)
                        t.printStackTrace()
                    }

                })
        )
    }

    public fun onDestory() {
        // clear disposes the subscriptions, so after this no callbacks update items or call
        // notifyItemChanged. The adapter can still add new ones later.
        compositeDisposable.clear()
    }
}
