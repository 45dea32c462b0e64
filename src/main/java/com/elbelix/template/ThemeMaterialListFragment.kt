/*
 * Shows a horizontal list of MaterialItems and turns a tap into a selection that is reported to an
 * OnFilterItemClickListener. The list arrives through the fragment arguments in onCreate or
 * through setFilterList, and onCreateView builds the adapter from whatever materials holds at that
 * moment. selectFilter clears the old highlight and moves selectedFilterIndex. It then either
 * selects a downloaded item at once through selectMaterialInterval or starts downloadMaterial,
 * whose completion callback selects the item only if it is still the one at selectedFilterIndex.
 * Most row refreshes are partial updates keyed by a PAYLOAD_EVENT of "selection" or "progress",
 * with the value in PAYLOAD_PARAM.
 */
package com.elbelix.template

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.util.NetworkUtil
import gs.template.util.http.download.DownloadMgr
import gs.template.util.http.download.FileInfo
import gs.template.util.toast.NorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.Logger

class ThemeMaterialListFragment : Fragment() {
    /**
     * Index into materials of the current selection. selectFilter moves it before a download
     * starts, so it can point at an item that is still downloading.
     */
    private var selectedFilterIndex = 0
    private var onFilterItemClickListener: ThemeMaterialListFragment.OnFilterItemClickListener? = null
    private var filterListView: RecyclerView? = null
    private var themeFilterListAdapter: ThemeFilterListAdapter? = null
    // 当前正在下载的material，如果下载成功或下载失败，会被置为false
    private var isDownloadingMaterial = false
    /**
     * Holds only the most recent download subscription; onDestroy disposes it so progress
     * callbacks stop touching the adapter once the fragment is destroyed.
     */
    private var downloadDisposable: Disposable? = null
    private var url = ""
    private var materials: ArrayList<MaterialItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments == null) {
            return
        }
        // When arguments exist, both keys must be present, because the non-null cast and the !!
        // throw otherwise.
        materials = arguments!!.getSerializable("PARAM_FILTER_LIST") as ArrayList<MaterialItem>
        url = arguments!!.getString("PARAM_PHOTO")!!
        themeFilterListAdapter?.replaceData(materials)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_theme_filter_list, container, false)
        filterListView = view.findViewById(R.id.filter_list) as RecyclerView
        filterListView?.layoutManager = FixLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        themeFilterListAdapter = ThemeFilterListAdapter(materials)
        themeFilterListAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            Logger.i(TAG, "material item click")
            // -1 is RecyclerView.NO_POSITION. Tapping the item that is already selected does
            // nothing unless it is not downloaded yet.
            if (position != -1 && (selectedFilterIndex != position || materials.getOrNull(position)?.isDownloaded == false)) {
                selectFilter(position)
            } else {
                Logger.i(TAG, "item already clicked")
            }
        }
        themeFilterListAdapter?.setPreLoadNumber(10)
        themeFilterListAdapter?.setLoadMoreView(CustomLoadMoreView())
        // Load-more is ended as soon as it is requested, so the list never pages and shows only
        // the materials it was given.
        themeFilterListAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                themeFilterListAdapter?.loadMoreEnd()
            }
        }, filterListView)
        filterListView?.adapter = themeFilterListAdapter
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        if (downloadDisposable != null) {
            if (!downloadDisposable!!.isDisposed) {
                downloadDisposable!!.dispose()
            }
        }
    }

    fun setFilterList(datas: ArrayList<MaterialItem>, url: String) {
        // The first item is flagged as selected, but it is neither reported to the listener nor
        // downloaded here.
        selectedFilterIndex = 0
        if (datas.size > 0) {
            datas[0].selected = true
        }
        materials = datas
        // Before onCreateView has run there is no adapter to update; the stored list is used when
        // onCreateView builds the adapter.
        if (filterListView != null && ThemeFilterListAdapter.Companion != null) {
            themeFilterListAdapter?.replaceData(materials)
        }
        this.url = url
    }

    fun updatedFilterList() {
        themeFilterListAdapter?.notifyDataSetChanged()
    }

    fun setOnFilterItemClickListener(onFilterItemClickListener: ThemeMaterialListFragment.OnFilterItemClickListener) {
        this.onFilterItemClickListener = onFilterItemClickListener
    }

    fun selectFilter(position: Int) {
        // An empty list or an out-of-range position is logged and otherwise ignored.
        if (materials.isNotEmpty()) {
            if (position >= materials.size) {
                Logger.i(TAG, "item out of range")
                return
            }
            val material = materials[position]
            // Only one download runs at a time. While one is in progress, another undownloaded
            // item is refused, but an already downloaded item can still be chosen.
            if (!material.isDownloaded && isDownloadingMaterial) {
                NorToast.error(R.string.music_album_material_downloading)
                Logger.i(TAG, "item downloading")
                return
            }
            // The old highlight is cleared before the new item is ready. For example, with row 2
            // selected and a tap on undownloaded row 5, row 2 is unselected, the index becomes 5,
            // and row 5 is highlighted only when its download completes.
            materials[selectedFilterIndex].selected = false
            val thumbPayload = hashMapOf<String, Any?>("PAYLOAD_EVENT" to "selection", "PAYLOAD_PARAM" to false)
            themeFilterListAdapter?.notifyItemChanged(selectedFilterIndex, thumbPayload)
            selectedFilterIndex = position
            if (!material.isDownloaded) {
                downloadMaterial(material)
            } else {
                selectMaterialInterval(selectedFilterIndex)
            }
        } else {
            Logger.i(TAG, "selectFilter materials isEmpty")
        }
    }

    private fun selectMaterialInterval(position: Int) {
        // Reads the material through selectedFilterIndex but notifies position; both callers pass
        // selectedFilterIndex, so the two refer to the same row.
        val material = materials[selectedFilterIndex]
        material.selected = true
        val payload = hashMapOf<String, Any?>("PAYLOAD_EVENT" to "selection", "PAYLOAD_PARAM" to true)
        themeFilterListAdapter?.notifyItemChanged(position, payload)
        onFilterItemClickListener?.onFilterItemClick(material, position)
    }

    fun getCurrentMaterial(): MaterialItem? {
        // Returns null when the index is past the end, for example after an empty list was set.
        if (selectedFilterIndex < materials.size) {
            return materials[selectedFilterIndex]
        }
        return null
    }

    private fun downloadMaterial(material: MaterialItem) {
        val netType = NetworkUtil.getNetWorkType()
        // -1 means no network connection
        if (netType == -1) {
            NorToast.error(R.string.str_null_network)
            return
        }
        Logger.i(TAG, "downloadMaterial")
        isDownloadingMaterial = true
        // The download runs on the IO scheduler while the callbacks run on the main thread, so
        // adapter updates and changes to the flag happen on the UI thread.
        downloadDisposable = DownloadMgr.getIns().downloadWithProgress(material.resourceURL(), material.resourcePath(), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Any> {
                    fun onProgress(fileInfo: FileInfo) {
                        Logger.i(TAG, "download progress ${fileInfo.mProgress}")
                        material.progress = fileInfo.mProgress
                        val payload = hashMapOf<String, Any?>("PAYLOAD_EVENT" to "progress", "PAYLOAD_PARAM" to fileInfo.mProgress)
                        // The row is looked up again with indexOf on each update rather than taken
                        // from a captured position.
                        themeFilterListAdapter?.notifyItemChanged(materials.indexOf(material), payload)
                        if (fileInfo.mIsDone) {
                            Logger.i(TAG, "download finished")
                            isDownloadingMaterial = false
                            // If the user moved to another item while this one downloaded, the
                            // finished item is not selected; it stays downloaded for a later tap.
                            if (material != materials[selectedFilterIndex]) {
                                return
                            }
                            selectMaterialInterval(selectedFilterIndex)
                        }
                    }

                    override fun accept(download: Any) {
                        // Each emission is treated as a FileInfo progress snapshot, and mIsDone
                        // marks the last one.
                        onProgress(download as FileInfo)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        isDownloadingMaterial = false
                        NorToast.shortText(R.string.music_album_download_failed)
                        Logger.i(TAG, "material download failed: ${e!!.localizedMessage}")
                        // A notify without a payload rebinds the whole row, which redraws the
                        // failed item from its current state.
                        themeFilterListAdapter?.notifyItemChanged(materials.indexOf(material))
                    }
                })
    }

    companion object {
        private const val TAG = "FilterListFragment"
    }

    interface OnFilterItemClickListener {
        fun onFilterItemClick(materialItem: MaterialItem, position: Int)
    }
}
