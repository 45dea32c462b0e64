/*
 * Collects one or more recorded videos as a template input, for a single camera slot or for
 * several camera positions. initData sizes or fills two parallel lists, video paths in
 * userInputList and first-frame thumbnails in firstFrameList, from the InputBean. setFragment then
 * binds the title and icon and, when there is more than one camera position, a horizontal strip of
 * thumbnails. onActivityResult merges a returned EffectRecordData into those lists, refreshes
 * whichever view is in use and saves the data, and checkValidity fails while any slot is still
 * empty.
 */
package gs.template.edit.videoeditor.component

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import gs.template.edit.R
import gs.template.edit.videoeditor.media.EffectRecordData
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.report.VESrvMgr
import gs.template.edit.videoeditor.widget.RecordPopWindow
import gs.template.util.image.IImageService
import gs.template.util.image.XuanCornerImageView
import gs.template.util.log.MLog
import tv.athena.core.axis.Axis

class InputOpenCameraComponent(context: Context, container: ViewGroup, posInFormList: Int) : BaseInputComponent<EffectRecordData>(context, container, posInFormList) {

    companion object {
        const val TAG = "InputOpenCameraComponent"
    }

    private var rootView: View? = null
    private var tvTitle: TextView? = null
    private var ivIcon: ImageView? = null
    /**
     * Passes 0 when the first slot already holds a video and -1 when it is still empty; an empty
     * list is logged and ignored.
     */
    private val clickListener = View.OnClickListener {
        if(userInputList.size == 0) {
            MLog.error(TAG, "userInputList is empty")
            return@OnClickListener
        }
        if (userInputList[0] != "") {
            itemClickWithPermission(0)
        } else {
            itemClickWithPermission(-1)
        }
    }

    /**
     * One entry per camera position; an empty string marks a slot that has not been recorded yet.
     */
    private val userInputList = ArrayList<String>()

    /**
     * 存放每个选段的第一帧
     */
    private val firstFrameList = ArrayList<String>()

    override fun createView(context: Context, group: ViewGroup) {
        initViews(context, group)
    }

    private var multiViewStub: ViewStub? = null
    private var multTvTitle: TextView? = null
    private var multiView: View? = null
    private var multiAdapter: MultiCameraAdapter? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Only inflates the layout and finds the stub; the title, icon and stub content are bound
     * later in setFragment, once inputBean and the fragment exist.
     */
    fun initViews(context: Context, container: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.ve_input_open_camera, container, false)
        multiViewStub = rootView?.findViewById(R.id.multi_camera_layout)
    }

    override fun getView(): View? {
        return rootView
    }

    override fun initListener(context: Context) {

    }

    override fun getUserInputData(): ArrayList<String> {
        return userInputList
    }

    /**
     * A single empty slot fails the check unless inputBean.ignoreValid is set; the invalid report
     * is sent only when showToast is true.
     */
    override fun checkValidity(showToast: Boolean): Boolean {
        var checkValidity = true
        for (inputData in userInputList) {
            if (inputData == "") {
                checkValidity = false
            }
        }

        if (checkValidity || inputBean.ignoreValid) {
            return true
        } else {
            if (inputBean != null && showToast) {
                VESrvMgr.getInstance().getReporter().reportInvalid(appContext, inputBean.title)
            }
            return false
        }
    }

    override fun setFragment(fragment: Fragment) {
        super.setFragment(fragment)
        tvTitle = rootView?.findViewById(R.id.title_tv)
        val title = inputBean.title
        // A title with "%d" gets the number of multiPath entries, so "Shoot %d clips" with three
        // paths shows "Shoot 3 clips".
        if(title.contains("%d")){
            tvTitle?.text = String.format(title,inputBean.multiPath.size)
        }else{
            tvTitle?.text = inputBean.title
        }
        ivIcon = rootView?.findViewById(R.id.choose_tv)
        ivIcon?.setOnClickListener(clickListener)
        tvTitle?.setOnClickListener(clickListener)
        val imageViewM = ivIcon
        imageViewM?.let {
            // The thumbnail is loaded only when the list has entries and its last entry is
            // non-empty.
            if (firstFrameList.isNotEmpty() && firstFrameList.last().isNotEmpty()) {
                val requestManager = Glide.with(fragment.context!!)
                requestManager.load(firstFrameList[0])
                 .centerCrop().into(imageViewM)
            }
        }

        val multiCameraInfo = inputBean.multiCameraInfo
        val cameraInfos = multiCameraInfo?.size ?: 0
        // The multi-camera strip exists only for two or more camera positions, so multiAdapter
        // stays null for a single slot, and onActivityResult relies on that to pick which view to
        // update.
        if (cameraInfos > 1) {
            multiView = multiViewStub?.inflate()
            multTvTitle = multiView?.findViewById(R.id.take_video_replace_text)
            val title = inputBean.title
            if(title.contains("%d")){
                multTvTitle?.text = String.format(title,inputBean.multiPath.size)
            }else{
                multTvTitle?.text = inputBean.title
            }

            recyclerView = multiView?.findViewById(R.id.multi_camera_recyclerview)
            recyclerView?.let {view->
                view.layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
                // The adapter is given firstFrameList, which onActivityResult refills before
                // calling notifyDataSetChanged.
                multiAdapter = MultiCameraAdapter(fragment.context, firstFrameList)
                multiAdapter?.setOnItemClickListener { _, itemView, position ->
                    RecordPopWindow(view.context, itemView!!).clickListener = object : RecordPopWindow.OnRecordPopWindowClickListener {
                        override fun onReplaceClick() {
                            itemClickWithPermission(position)
                        }
                    }
                }
                view.adapter = multiAdapter
            }


            // The strip starts hidden and is shown only when data has already been recorded, below
            // or after a later recording result.
            multiView?.visibility = View.GONE
        }

        val selectData = inputBean.selectData
        if (selectData is EffectRecordData) {
            // A null multiCameraInfo defaults to 1 here, so the grid is not shown in that case.
            if ((inputBean?.multiCameraInfo?.size ?: 1) > 1) {
                multiView?.visibility = View.VISIBLE
                tvTitle?.visibility = View.GONE
                ivIcon?.visibility = View.GONE
            }
        }
    }

    /**
     * With no recorded data, one empty slot is added per camera position, so three positions give
     * ["", "", ""] in both lists. Otherwise both lists are replaced by the stored recording's
     * lists.
     */
    override fun initData(bean: InputBean) {
        tvTitle?.text = bean.title
        when (bean.selectData) {
            null -> {
                //多机位
                bean.multiCameraInfo?.forEach {
                    userInputList.add("")
                    firstFrameList.add("")
                }
            }
            else -> {
                (bean.selectData as EffectRecordData).let {
                    it.firstFrameList?.let {
                        firstFrameList.clear()
                        firstFrameList.addAll(it)
                    }
                    it.videoList?.let {
                        userInputList.clear()
                        userInputList.addAll(it)
                    }

                }

            }
        }
    }

    private fun itemClickWithPermission(index: Int) {
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private class MultiCameraAdapter(private val context: Context?, data: MutableList<String>)
        : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_multi_camera, data) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            loadThumbnail(helper, item)

        }

        /**
         * Empty paths are skipped, leaving the cell's layout default; loading also needs a
         * non-null context and an IImageService from Axis, with ve_open_camera_bg as the
         * placeholder.
         */
        private fun loadThumbnail(helper: BaseViewHolder?, item: String?) {
            helper?.getView<XuanCornerImageView>(R.id.img_multi_camera)?.let { imageView ->
                if (item != ""){
                    context?.let {
                        Axis.getService(IImageService::class.java)?.let { imageService ->
                            imageService.universalLoadUrl(item!!, imageView,R.drawable.ve_open_camera_bg,2)
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == recordRequestCode || requestCode == replaceRequestCode) {
            // Only a successful result for recordRequestCode is handled; every other case returns
            // false so that other handlers can see it.
            if (requestCode == recordRequestCode && resultCode == Activity.RESULT_OK) {
                var recordData = data?.extras?.getSerializable("recode_data") as EffectRecordData
                // A replaceIndex other than -1 means one slot was re-shot. The first element of
                // each returned list is written into the stored selectData at that index, and only
                // where that index already exists. For example, index 1, stored videos [a, b, c]
                // and returned [x] give [a, x, c]. The merged object then stands in for the
                // result.
                if(recordData.replaceIndex != -1){
                    val inputData = inputBean.selectData as EffectRecordData
                    val index = recordData.replaceIndex
                    inputData.durationList?.let {
                        if (it.getOrNull(index) != null) {
                            inputData.durationList?.set(index, recordData.durationList?.getOrNull(0) ?: 0f)
                        }
                    }
                    inputData.shadowList?.let {
                        if (it.getOrNull(index) != null) {
                            inputData.shadowList?.set(index, recordData.shadowList?.getOrNull(0) ?: "")
                        }
                    }
                    inputData.videoList?.let {
                        if (it.getOrNull(index) != null) {
                            inputData.videoList?.set(index, recordData.videoList?.getOrNull(0) ?: "")
                        }
                    }
                    inputData.firstFrameList?.let {
                        if (it.getOrNull(index) != null) {
                            inputData.firstFrameList?.set(index, recordData.firstFrameList?.getOrNull(0) ?: "")
                        }
                    }
                    recordData = inputData
                }

                // Both lists are cleared and refilled from the result, so they mirror the saved
                // data exactly rather than being appended to.
                userInputList.clear()
                recordData.videoList?.let {
                    userInputList.addAll(it)
                }
                firstFrameList.clear()
                recordData.firstFrameList?.let {
                    firstFrameList.addAll(it)
                }

                // When the multi-camera strip exists, it replaces the single icon and title;
                // otherwise only the first thumbnail is loaded into the icon.
                if (multiAdapter != null) {
                    tvTitle?.visibility = View.GONE
                    ivIcon?.visibility = View.GONE
                    multiView?.visibility = View.VISIBLE
                    multiAdapter?.notifyDataSetChanged()
                } else {
                    ivIcon?.let { imageView ->
                        val requestManager = Glide.with(fragment)
                        requestManager.load(recordData.firstFrameList?.getOrNull(0))
                                .centerCrop().into(imageView)
                    }
                }
                // The data is saved before refresh, so the refresh can use the new selection.
                saveSelectData(recordData)
                refresh()
                return true
            }
        }

        return false
    }
}
