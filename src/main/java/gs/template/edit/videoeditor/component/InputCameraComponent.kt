/*
 * Drives a camera-recording input field, letting the user pick an effect from a horizontal
 * snapping carousel and record a clip. Views are bound in initViews, and setFragment needs them.
 * setFragment first requests permissions, then attaches to the activity-scoped EffectRecordModel.
 * Its materialList, recordState and progressData LiveData drive the record button and the
 * carousel. Taps and selections leave the component only as Sly messages (CameraResetEvent,
 * EffectSelectEvent). The recorded file comes back through onActivityResult as a path that becomes
 * videoPath.
 */
package gs.template.edit.videoeditor.component

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import gs.template.edit.R
import gs.template.edit.videoeditor.component.BaseActivity
import gs.template.edit.videoeditor.component.camera.CenterLayoutManager
import gs.template.edit.videoeditor.component.camera.EffectSelectEvent
import gs.template.edit.videoeditor.component.camera.FastFlingRecyclerView
import gs.template.edit.videoeditor.component.camera.MaterialEffectAdapter
import gs.template.edit.videoeditor.component.camera.MaterialItemDecoration
import gs.template.edit.videoeditor.component.camera.MaterialItemInfo
import gs.template.edit.videoeditor.event.CameraResetEvent
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.record.EffectRecordModel
import gs.template.edit.videoeditor.record.RecordState
import gs.template.edit.videoeditor.record.ui.CameraComponetButton
import gs.template.edit.videoeditor.record.ui.EffectRecordButton
import gs.template.util.DensityUtils
import gs.template.util.permission.PermissionCallback
import gs.template.util.permission.PermissionUtils
import gs.template.util.toast.ToastUtil
import gs.template.util.widget.ConfirmDialog
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger

/**
 * 录制组件
 */
class InputCameraComponent(context: Context, container: ViewGroup, posInFormList: Int) :
    InputVideoExComponent(context, container, posInFormList) {

    /**
     * Its max, progress and drawing flags are all pushed in from the input bean and the model
     * observers, never read back here.
     */
    private var recordButton: CameraComponetButton? = null

    private var effectRecyclerView: FastFlingRecyclerView? = null

    private var effectAdapter: MaterialEffectAdapter? = null

    /**
     * Obtained with ViewModelProviders.of(activity), so every caller in the same activity shares
     * this instance and its LiveData.
     */
    private var model: EffectRecordModel? = null

    override fun initViews(context: Context, container: ViewGroup) {

        rootView = LayoutInflater.from(context).inflate(R.layout.ve_layout_camera, container, false)

        recordButton = rootView.findViewById(R.id.camera_record_button)
        effectRecyclerView = rootView.findViewById(R.id.camera_record_recyclerview)
    }

    override fun initData(bean: InputBean) {
        // If more than one camera entry has isTakeVideo set, the last one's recordDuration wins.
        bean.multiCameraInfo?.forEach { it ->
            if (it.isTakeVideo) {
                recordButton?.max = it.recordDuration
            }
        }

        // A stored selection is treated as the path of an earlier recording.
        if (inputBean.selectData != null) {
            videoPath = inputBean.selectData as String
        }
    }

    override fun setFragment(fragment: Fragment) {
        super.setFragment(fragment)

        Logger.w(
            "InputCameraComponent",
            "set camera Fragment, activity is null = ${fragment.activity == null}"
        )

        // Runs before any model wiring. A denied or missing permission can finish the activity.
        permissionRequest()

        fragment.activity?.let { activity ->
            model = ViewModelProviders.of(activity).get(EffectRecordModel::class.java)

            // Bound to the fragment lifecycle. A list of 0 or 1 materials sets drawInner true and
            // isCameraComponent false; for example, 3 materials set drawInner false and
            // isCameraComponent true.
            model?.materialList?.observe(fragment, Observer { list ->
                recordButton?.drawInner = (list?.size ?: 0) <= 1
                recordButton?.isCameraComponent =
                    recordButton?.drawInner == false
            })

            // A click on the record button posts a reset with true; cancel has no effect.
            recordButton?.pressListener = object : EffectRecordButton.IRecordPressListener {
                override fun onClick() {
                    Sly.postMessage(CameraResetEvent(true))
                }

                override fun onCancel() {
                }
            }

            effectRecyclerView?.let { recyclerView ->
                recyclerView.setHasFixedSize(true)

                // Requires materialList to already hold a value when the fragment is set, because
                // the adapter is built from that snapshot.
                effectAdapter = MaterialEffectAdapter(activity, model?.materialList?.value!!)
                // The same snap helper is used by the click handler and the scroll listener to
                // find the centered item.
                var snapHelper = LinearSnapHelper()
                snapHelper.attachToRecyclerView(recyclerView)
                recyclerView.addItemDecoration(MaterialItemDecoration())

                val layoutManager =
                    CenterLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)

                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = effectAdapter

                effectAdapter?.effectSelectListener = object :
                    MaterialEffectAdapter.IEffectSelectListener {
                    override fun onEffectSelect(itemList: MutableList<MaterialItemInfo>) {
                        Sly.postMessage(EffectSelectEvent(itemList))
                    }

                    override fun onItemClick(pos: Int) {
                        // Taps are ignored while recording or after a finished take.
                        if (model?.recordState?.value != RecordState.NONE) {
                            return
                        }

                        val view = snapHelper.findSnapView(recyclerView.layoutManager)
                        // Positions here are adapter positions, which include the header view, so
                        // data index is pos - 1. Tapping the item already centered confirms it and
                        // posts a reset if its material is downloaded. Tapping any other item only
                        // scrolls it to the center, where the scroll listener selects it.
                        if (recyclerView.layoutManager!!.getPosition(view!!)
                            == pos
                        ) {

                            if (effectAdapter?.data?.getOrNull(pos - 1)?.downloadState
                                == MaterialItemInfo.DownloadState.DOWNLOADED
                                && model?.recordState?.value == RecordState.NONE
                            ) {
                                Sly.postMessage(CameraResetEvent(true))
                            }
                        } else {
                            recyclerView.smoothScrollToPosition(pos)
                        }
                    }
                }

                effectAdapter?.let {
                    // header 模拟宽度，使得第一个特效可以显示在屏幕中央
                    val headerView: View = View(fragment.context)
                    // footerView 模拟宽度，使得最后一个特效可以显示在屏幕中央
                    val footerView: View = View(fragment.context)

                    // Padding half the screen minus 32dp lets the first and last items reach the
                    // center. For example, 1080 px at density 3 gives 540 - 96 = 444 px. Header
                    // and footer share one LayoutParams object, 60dp high.
                    val headerFooterWidth =
                        DensityUtils.getWidthPx() / 2 - DensityUtils.dip2px(32f)
                    val layoutParams =
                        ViewGroup.LayoutParams(headerFooterWidth, DensityUtils.dip2px(60f))
                    headerView.layoutParams = layoutParams
                    footerView.layoutParams = layoutParams

                    it.setHeaderView(headerView, 0, 0)
                    it.setFooterView(footerView, 0, 0)
                }

                // Selection is taken only once scrolling settles. The snapped view's adapter
                // position minus the header gives the data index, so a snap at position 1 selects
                // index 0.
                recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(scrolledView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(scrolledView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val view = snapHelper.findSnapView(recyclerView.layoutManager)
                            if (view == null) {
                                return
                            }

                            val position = recyclerView.layoutManager!!.getPosition(view) - 1
                            effectAdapter?.let { adapter ->
                                adapter.selectIndex(position)
                            }
                        }
                    }
                })

                recyclerView.setFlingFactor(2f)

                // Observed on the activity lifecycle. RECORDING hides the other items and locks
                // scrolling. FINISH marks the button finished and keeps scrolling locked. NONE
                // clears both button flags, shows all items and unlocks scrolling. Each case
                // passes payload 2 so the adapter can rebind items partially instead of fully.
                model?.recordState?.observe(activity, Observer { state ->
                    when (state) {
                        RecordState.RECORDING -> {
                            recordButton?.recording = true
                            effectAdapter?.hideOther = true
                            effectAdapter?.notifyItemRangeChanged(0, effectAdapter?.itemCount ?: 0, 2
                            )
                            (recyclerView.layoutManager as? CenterLayoutManager)?.setScrollEnabled(false)
                        }
                        RecordState.FINISH -> {
                            recordButton?.recordFinish = true
                            effectAdapter?.notifyItemRangeChanged(0, effectAdapter?.itemCount ?: 0, 2
                            )
                            (recyclerView.layoutManager as? CenterLayoutManager)?.setScrollEnabled(false)
                        }
                        RecordState.NONE -> {
                            recordButton?.recording = false
                            recordButton?.recordFinish = false
                            effectAdapter?.hideOther = false
                            effectAdapter?.notifyItemRangeChanged(
                                0,
                                effectAdapter?.itemCount ?: 0,
                                2
                            )
                            (recyclerView.layoutManager as? CenterLayoutManager)?.setScrollEnabled(true)
                        }
                        null -> {}
                    }
                })

                // 录制进度
                model?.progressData?.observe(activity, Observer { list ->
                    val recordDuration = model?.getCameraInfo()?.recordDuration?.toFloat() ?: 1000f
                    recordButton?.progress = ((list?.getOrNull(0) ?: 0f) / recordDuration)
                })

                // Each new list replaces the adapter data and re-centers the selected material.
                // Index + 1 skips the header view.
                model?.materialList?.observe(activity, Observer { list ->
                    effectAdapter?.setNewData(list)
                    list?.forEachIndexed { index, materialItemInfo ->
                        //首个 mock Item 不需要考虑中心位置
                        if (materialItemInfo.selected && index != 0) {
                            recyclerView.scrollToCenter(index + 1)
                        }
                    }
                })

                // Deferred with post so the centering for the value present at setup runs after
                // the adapter and layout manager set above are in place.
                recyclerView.post {
                    model?.materialList?.value?.forEachIndexed { index, materialItemInfo ->
                        //首个 mock Item 不需要考虑中心位置
                        if (materialItemInfo.selected && index != 0) {
                            recyclerView.scrollToCenter(index + 1)
                        }
                    }
                }
            }
        }
    }

    /**
     * Works only when the hosting activity is a BaseActivity; otherwise no request is made and
     * neither callback runs. It asks for camera, microphone and both storage permissions together.
     */
    private fun permissionRequest() {
        (fragment?.activity as? BaseActivity)?.requestPermissionsWithCallback(object :
            BaseActivity.PermissionListener {
            // Without the permissions the screen cannot record, so the user sees a toast and the
            // activity closes.
            override fun noPermission() {
                Logger.w("InputCameraComponent", "noPermission")
                ToastUtil.showToast(R.string.no_camera_permission)
                fragment.activity?.finish()
            }

            override fun hasPermission() {
                Logger.w("InputCameraComponent", "hasPermission")
                // On API 23 and below the microphone is checked again through PermissionUtils. If
                // that check fails, a cancel-less dialog closes the activity and opens this app's
                // system settings page.
                if (Build.VERSION.SDK_INT <= 23 && !PermissionUtils.checkAudioAuth()) {
                    val builder = ConfirmDialog.Builder()
                        .title(fragment.getString(R.string.no_mic_permission))
                        .canceledOnTouchOutside(true)
                        .confirmText(fragment.getString(R.string.btn_confirm))
                        .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                            override fun onConfirm() {
                                fragment.activity?.finish()
                                try {
                                    val localIntent = Intent()
                                    // NEW_TASK is set because the settings page is started while
                                    // the calling activity is finishing.
                                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    localIntent.data =
                                        Uri.fromParts("package", fragment.activity?.packageName, null)
                                    fragment.activity?.startActivity(localIntent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                        .hideCancel(true).build()
                    builder.show(fragment)
                } else {
                    // With all permissions in place, the camera is told not to reset and to use
                    // its fake video.
                    Sly.postMessage(CameraResetEvent(shouldReset = false, backPressNum = 0, mUseFakeVideo = true))
                }
            }
        }, null, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        // The request code must equal the bean id parsed as an integer, so a non-numeric id throws
        // here. Only a successful result with that code is consumed; it returns true after storing
        // the path, reporting it and completing the input.
        if (requestCode == Integer.parseInt(inputBean.id) && resultCode== Activity.RESULT_OK) {
            videoPath = data.getStringExtra("result_path")
            onVideoResult(videoPath)
            completeInput()
            return true
        }
        return false
    }

    override fun initListener(context: Context) {
    }

    override fun onDestory() {
        super.onDestory()
        // Adapter cleanup runs after the base class teardown.
        effectAdapter?.onDestory()
    }

    /**
     * Reports true when the touch is horizontally within the effect list's window bounds and at or
     * below its top edge; there is no bottom limit. For example, with the list at (0, 1500) and
     * width 1080, a touch at (500, 1600) is true and one at (500, 1400) is false. A null event or
     * missing view gives false.
     */
    override fun checkTouchEvent(event: MotionEvent?): Boolean {
        val rect = effectRecyclerView
        rect?.run {
            val location = IntArray(2)
            this.getLocationInWindow(location)

            if (event != null) {
                return event.x >= location[0] && event.x <= (location[0] + this.width) && event.y >= location[1]
            }
        }
        return false
    }

    companion object {
    }
}
