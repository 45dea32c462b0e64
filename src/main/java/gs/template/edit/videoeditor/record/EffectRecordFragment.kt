/*
 * Runs the camera capture screen of a template editor. It builds a NewVideoRecord preview on a
 * ScaleVideoSurfaceView, reads per-entry settings from the activity-scoped EffectRecordModel, and
 * redraws the UI from the model's LiveData for progress, record state, shadow images and camera
 * info. A take runs from clickWithCountDown, through an optional CountdownFragment, into
 * startRecord. Recorder callbacks post Messages to mainHandler, which pushes progress back into
 * the model and sends filter state messages. When the model reports FINISH, handlerFinishEvent
 * stops the recorder, and onStop(Boolean) then moves to the next camera entry or reports the
 * output path; waitForStop blocks a new take until the previous one is handled.
 */
package gs.template.edit.videoeditor.record

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ycloud.api.common.CommonConfig
import com.ycloud.api.config.AspectRatioType
import com.ycloud.api.config.ResolutionType
import com.ycloud.api.videorecord.CameraDataUtils
import com.ycloud.api.videorecord.IAudioRecordListener
import com.ycloud.api.videorecord.IPreviewSnapshotListener
import com.ycloud.api.videorecord.IVideoPreviewListener
import com.ycloud.api.videorecord.IVideoRecordListener
import com.ycloud.api.videorecord.MediaRecordErrorListener
import com.ycloud.api.videorecord.NewVideoRecord
import com.ycloud.datamanager.AudioDataManager
import com.ycloud.datamanager.VideoDataManager
import com.ycloud.facedetection.IFaceDetectionListener
import com.ycloud.gpuimagefilter.utils.FilterConstants
import com.ycloud.gpuimagefilter.utils.FilterIds
import com.ycloud.mediarecord.VideoRecordException
import com.ycloud.toolbox.camera.core.CameraInfoX
import com.ycloud.toolbox.camera.core.ICameraEventCallback

import gs.template.edit.R
import gs.template.edit.videoeditor.bean.EffectConfigBean
import gs.template.edit.videoeditor.bean.VideoEditBean
import gs.template.edit.videoeditor.bean.VideoEditOptions
import gs.template.edit.videoeditor.component.BaseFragment
import gs.template.edit.videoeditor.event.EffectCancelEvent
import gs.template.edit.videoeditor.event.EffectRecordStartEvent
import gs.template.edit.videoeditor.orangefilter.OFRequestMessage
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.record.ui.EffectRecordButton
import gs.template.edit.videoeditor.record.ui.RecordSnapshotAdapter
import gs.template.edit.videoeditor.record.ui.RecordTips
import gs.template.edit.videoeditor.record.ui.ScaleVideoSurfaceView
import gs.template.edit.videoeditor.util.EffectImageUtil
import gs.template.edit.videoeditor.widget.CameraFocusAnimatorView
import gs.template.util.BasicConfig
import gs.template.util.FileUtil
import gs.template.util.log.MLog
import tv.athena.util.pref.CommonPref
import gs.template.util.taskexecutor.YYTaskExecutor
import gs.template.util.widget.ConfirmDialog
import gs.template.util.widget.dialog.ProgressLoadingDialog
import gs.template.util.xml.CommonUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.roundToLong

import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger as KLog
import tv.athena.util.DimensUtils
import tv.athena.util.AuthChecker
import tv.athena.util.VersionUtils
import tv.athena.util.file.FileUtils
import tv.athena.util.common.ScreenUtils
import tv.athena.util.toast.ToastUtil

open class EffectRecordFragment : BaseFragment(), View.OnClickListener, IAudioRecordListener, IVideoRecordListener, IPreviewSnapshotListener, MediaRecordErrorListener, IFaceDetectionListener, ICameraEventCallback {

    /**
     * Activity-scoped model, so other components using ViewModelProviders.of(activity) see the
     * same state; it is assigned in initData, so initRecord, the listeners and mainHandler
     * branches all depend on initData having run first.
     */
    protected lateinit var mModel: EffectRecordModel

    /**
     * Created in initRecord, then released and set to null in unInitRecord; every use is
     * null-safe, so callbacks that arrive after release do nothing.
     */
    protected var videoRecord: NewVideoRecord? = null

    private var loadingDialog: ProgressLoadingDialog? = null

    /**
     * Set by the first onDestroy so that listener removal and release run only once.
     */
    private var destroy = false

    /**
     * Stays false until the first onResume. Because of this, onResume skips videoRecord.onResume
     * on entry (the preview is started by the timer in initRecord instead), and the camera-info
     * observer skips updateEffect while initRecord's own call is still the latest.
     */
    private var firstResume = false

    /**
     * Becomes true when the preview starts or the 30 s preview timeout fires; until then
     * performRecordButton only stores the request in loadingFinish.
     */
    private var needPerformClcik = false

    /**
     * Pending-click flag: set by performRecordButton before the preview is ready, then cleared in
     * the preview onStart callback, which clicks the record button in its place.
     */
    private var loadingFinish = false

    private lateinit var snapshotAdapter: RecordSnapshotAdapter

    /**
     * Hides whichever one-time tip is showing after 3 seconds; it is also disposed in onDestroy.
     */
    private var tipsDisposable: Disposable? = null
    /**
     * Holds one timer at a time: first the delayed startPreview, then the fake-progress interval
     * or the photo snapshot interval. createFakeProgressIfNeed returns early while it is active,
     * and onScreenSnapshot disposes it before replacing it.
     */
    protected var timerDisposable: Disposable? = null

    var effectRecordListener: EffectRecordListener? = null

    /**
     * Delay in milliseconds before startPreview runs, read from the fragment arguments.
     */
    private var delayTime: Long = 0

    private var showLoadingDialog = true

    /**
     * Set in clickWithCountDown before any recording starts. It is cleared when onStop(Boolean)
     * handles a FINISH, when the photo progress reaches 1, or when onResume finds a non-NONE
     * state. While set, record clicks are ignored and the back button asks for confirmation.
     */
    private val waitForStop = AtomicBoolean(false)

    /**
     * Highest progress reported during the current take. MSG_UPDATE_PROGRESS never lets it move
     * backwards, so fake and real progress values can arrive interleaved; createFakeProgressIfNeed
     * resets it to 0 when a new ticker starts.
     */
    private var maxProgress = 0f

    /**
     * Time in ms of the last face-status change that was accepted; onFaceStatus ignores calls that
     * come within 200 ms of it.
     */
    private var lastPopTime: Long = 0

    /**
     * Facing value from the last onCameraOpenSuccess, starting at -1. The camera-info observer
     * compares it with the facing an entry wants before calling switchCamera.
     */
    private var lastCameraId: Int = -1

    /**
     * Counter passed under filter param key 128; startRecord increments it for each take that uses
     * filter type 22.
     */
    private var mRecordFlag = 0

    /**
     * Capture size used for adjustVideoSize and as the snapshot dimensions; it is overwritten from
     * the current camera info in initRecord and on each camera-info change.
     */
    var preViewWidth = 544
    var preViewHeight = 960

    /**
     * Id of the filter added by updateEffect, NO_ID until then. startRecord and MSG_OF_STATE
     * address their filter updates to it.
     */
    private var lastFilterId = FilterIds.NO_ID
    /**
     * Filter type given to addFilter: updateEffect resets it to 8, then sets 22 for a merged-video
     * effect or 20 for a video list; startRecord waits for filter readiness only when it is 22.
     */
    private var lastFilterType = 8
    var sourceFrom = "0"

    companion object {
        const val TAG = "EffectRecordFragment"
        /**
         * Argument keys written by newInstance and read back in initData; the key string is used
         * exactly as spelled.
         */
        const val EXT_DELAY_TIME = "ext_dalay_time"
        const val EXT_SHOW_LOADING = "ext_show_loading"
        /**
         * Preference flags for the two one-time tips; each flag is set to false at the moment its
         * tip is shown, so the tip appears once.
         */
        const val SHAREDPREF_SHOW_TIPS1 = "sharedpref_show_tips1"
        const val SHAREDPREF_SHOW_TIPS2 = "sharedpref_show_tips2"
        /**
         * Message `what` codes handled by the callback of mainHandler.
         */
        const val MSG_PREVIEW_FAILURE = 0
        const val MSG_SHOW_FACE_POP = 1
        const val MSG_DISMISS_FACE_POP = 2
        const val MSG_UPDATE_PROGRESS = 3
        const val MSG_OF_STATE = 4

        /**
         * Stores the delay and the loading-dialog flag in the arguments, so they survive fragment
         * recreation; initData reads them back with defaults of 0 and true.
         */
        fun newInstance(delayTime: Long, showLoadingDialog: Boolean): EffectRecordFragment {
            val effectRecordFragment = EffectRecordFragment()
            val bundle = Bundle()
            bundle.putLong(EXT_DELAY_TIME, delayTime)
            bundle.putBoolean(EXT_SHOW_LOADING, showLoadingDialog)
            effectRecordFragment.arguments = bundle
            return effectRecordFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_effect_record, container, false)
    }

    /**
     * The video and audio data managers are reset only on a fresh creation, not when state is
     * restored. initData must run before initRecord, because initRecord reads mModel.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            VideoDataManager.instance().reset()
            AudioDataManager.instance().reset()
        }
        initData()
        initRecord()
        initListener()
    }

    /**
     * Binds the fragment to the model. LiveData delivers to these observers only once the fragment
     * is at least STARTED, so snapshotAdapter, which is created near the end of this method,
     * already exists when the shadow-image observer first fires.
     */
    private fun initData() {

        delayTime = arguments?.getLong(EXT_DELAY_TIME, 0) ?: 0
        showLoadingDialog = arguments?.getBoolean(EXT_SHOW_LOADING, true) ?: true

        mModel = ViewModelProviders.of(activity!!).get(EffectRecordModel::class.java)

        // Turns the model's progress at the current index into a fraction for the button. For
        // video it is divided by recordDuration (1000 when there is no info), so 2500 of 5000
        // gives 0.5; photos always divide by 1000.
        mModel.getProgressData().observe(this, Observer<ArrayList<Float>> { progressList ->
            var progress = progressList?.getOrNull(mModel.getCurrentIndex()) ?: 0f
            MLog.w(TAG, "progress = $progress")
            if (mModel.isTakeVideo()) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.progress = progress / (mModel.getCurrentCameraInfo()?.recordDuration ?: 1000f)
            } else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.progress = progress / 1000f
            }
        })

        // Keeps the controls in line with the record state. The delete button shows only when idle
        // and at least one entry has been done (index not 0); it is hidden in every other state.
        mModel.getRecordState().observe(this, Observer<RecordState> {
            if (it == RecordState.NONE) {
                if (mModel.getCurrentCameraInfo()?.switchCamera ?: false) {
                    view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.VISIBLE
                }
                if (mModel.getCurrentIndex() != 0) {
                    view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
                }
            } else {
                view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
            }
            val isRecording = it == RecordState.RECORDING
            view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.recording = isRecording
            // On entering RECORDING the recorder is sought to 0, the shadow overlay is hidden,
            // and, for video takes, the controls that would change the entry or camera are hidden.
            if (isRecording) {
                videoRecord?.seek(0)
                view?.findViewById<ImageView>(R.id.effect_record_shadow_img)?.visibility = View.INVISIBLE
                // The cancel text appears only for "open_camera" inputs that record video; a null
                // type counts as not matching.
                if (mModel.getInputBean()?.type?.equals("open_camera") ?: false && mModel.isTakeVideo()) {
                    view?.findViewById<TextView>(R.id.effect_record_cancel_text)?.visibility = View.VISIBLE
                }

                if (mModel.isTakeVideo()) {
                    view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.INVISIBLE
                    view?.findViewById<ImageView>(R.id.effect_record_back_button)?.visibility = View.INVISIBLE
                    view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.INVISIBLE
                    view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility = View.INVISIBLE
                }
            } else {
                view?.findViewById<ImageView>(R.id.effect_record_shadow_img)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.effect_record_cancel_text)?.visibility = View.INVISIBLE

                // A null input type is not equal to "camera", so the back button is shown again in
                // that case as well.
                if (!mModel.getInputBean()?.type.equals("camera")) {
                    view?.findViewById<ImageView>(R.id.effect_record_back_button)?.visibility = View.VISIBLE
                }
                // The thumbnail strip returns after a take only when there is more than one camera
                // entry; with a null list the count is taken as 1.
                val cameraCount = mModel.getInputBean()?.multiCameraInfo?.size ?: 1
                if (cameraCount > 1) {
                    view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility = View.VISIBLE
                }
            }
            // FINISH calls handlerFinishEvent, which stops the recorder; the recorder's
            // onStop(Boolean) callback then decides what happens next.
            if (it == RecordState.FINISH) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.recordFinish = true
                handlerFinishEvent()
            } else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.recordFinish = false
            }
        })

        // Loads the first shadow image into the overlay only when the current entry enables
        // shadows. It then rebuilds the thumbnail list with one item per camera entry, using ""
        // where no snapshot exists yet; for example, 3 entries with 1 snapshot give [path, "",
        // ""].
        mModel.getShadowImages().observe(this, Observer<ArrayList<String>> {
            if (mModel.getCurrentCameraInfo()?.enableShadow ?: false) {
                Glide.with(this)
                        .load(it?.firstOrNull())
                        .fitCenter()
                        .into(view!!.findViewById<ImageView>(R.id.effect_record_shadow_img))
            }

            val list = ArrayList<String>()
            var index = 0
            mModel.getInputBean()?.multiCameraInfo?.forEach {
                index++
                val path = mModel.getSnapshotPaths().value?.getOrNull(index - 1)
                if (path == null) {
                    list.add("")
                } else {
                    list.add(path)
                }
            }
            snapshotAdapter.setNewData(list)
            view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.scrollToPosition(snapshotAdapter.selectedIndex)
        })

        // Hides the record button for every input type except "open_camera"; a null type also
        // hides it.
        if (!mModel.getInputBean()?.type.equals("open_camera")) {
            view!!.findViewById<EffectRecordButton>(R.id.effect_record_button).visibility = View.GONE
        }

        if (mModel.getInputBean()?.type.equals("camera")) {
            view!!.findViewById<ImageView>(R.id.effect_record_back_button).visibility = View.INVISIBLE
        }

        // Runs again whenever the model switches camera entries, for example through nextCamera.
        // It reapplies the button mode, facing, speed, audio, music and size, then resets zoom.
        mModel.getCameraInfoData().observe(this, Observer<InputBean.CameraInfo> {
            MLog.info(TAG, "caameinfo===" + mModel.getCameraInfoData().value)
            if (mModel.isTakeVideo()) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.max = mModel.getCurrentCameraInfo()?.recordDuration ?: 1000f
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.takeVideo = true
            } else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.max = 1000f
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.takeVideo = false
            }
            if (mModel.getCurrentCameraInfo()?.frontCamera ?: true) {
                // switchCamera toggles the facing, so it is called only when an opened camera's
                // facing differs from the one the entry wants; a missing entry counts as wanting
                // the front camera.
                if (lastCameraId != CameraDataUtils.CameraFacing.FacingUnknown.value && lastCameraId != CameraDataUtils.CameraFacing.FacingFront.value) {
                    videoRecord?.switchCamera()
                }
            } else {
                if (lastCameraId != CameraDataUtils.CameraFacing.FacingUnknown.value && lastCameraId != CameraDataUtils.CameraFacing.FacingBack.value) {
                    videoRecord?.switchCamera()
                }
            }
            if (mModel.getCurrentCameraInfo()?.switchCamera ?: false) {
                view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.INVISIBLE
            }

            // The recorder speed is the inverse of the entry speed: a speed of 2 gives 0.5, and a
            // missing entry gives 1.
            videoRecord?.setRecordSpeed(1 / (mModel.getCurrentCameraInfo()?.speed ?: 1f))

            // The second tip is shown once, only for "open_camera" when the second entry (index 1)
            // becomes current; it hides the first tip and disappears after 3 seconds.
            if (CommonPref.instance().getBoolean(SHAREDPREF_SHOW_TIPS2, true)) {
                if (mModel.getInputBean()?.type.equals("open_camera") && mModel.getCurrentIndex() == 1) {
                    CommonPref.instance().putBoolean(SHAREDPREF_SHOW_TIPS2, false)
                    view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.VISIBLE

                    view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE

                    tipsDisposable = Observable.timer(3, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
                                tipsDisposable?.dispose()
                            }
                }
            }
            // Audio is captured only for video entries; photo entries disable it.
            if (mModel.isTakeVideo()) {
                videoRecord?.setEnableAudioRecord(true)
            } else {
                videoRecord?.setEnableAudioRecord(false)
            }

            // Clears the recorder's audio files and then sets the model's background music on the
            // IO pool, so this can finish after the observer has returned.
            YYTaskExecutor.getIOThreadPool().execute {
                videoRecord?.removeAllAudioFile()
                if(null != mModel.getBackgroundMusic())
                    videoRecord?.setBackgroundMusic(mModel.getBackgroundMusic(), 0, -1, true, 0)
            }
            // Uses the entry's output size, falls back to the screen size when there is no entry,
            // and uses 540x960 if either dimension is 0.
            preViewWidth = mModel.getCurrentCameraInfo()?.outputWidth ?: ScreenUtils.getScreenWidth()
            preViewHeight = mModel.getCurrentCameraInfo()?.outputHeight ?: ScreenUtils.getScreenHeight()

            if (preViewWidth == 0 || preViewHeight == 0) {
                preViewWidth = 540
                preViewHeight = 960
            }

            // Restores the recorder's size before adjusting it. adjustVideoSize runs only when
            // neither output dimension is 0; a null entry passes this check, so the screen size is
            // applied.
            videoRecord?.restoreVideoSize()
            if (mModel.getCurrentCameraInfo()?.outputWidth != 0 && mModel.getCurrentCameraInfo()?.outputHeight != 0)
                videoRecord?.adjustVideoSize(preViewWidth, preViewHeight)

            view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)?.resetZoom()

            if (mModel.getCurrentIndex() != 0) {
                view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.visibility = View.INVISIBLE
            }
            // Hides any face prompt left over from the previous entry.
            mainHandler.sendEmptyMessage(MSG_DISMISS_FACE_POP)

            if (firstResume) {
                updateEffect()
            }

        })

        // Starts the adapter with one empty placeholder per camera entry, so the strip has the
        // right length before any snapshot exists.
        view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.let {
            val mockData = ArrayList<String>()
            mModel.getInputBean()?.multiCameraInfo?.forEach {
                mockData.add("")
            }
            it.setHasFixedSize(true)
            snapshotAdapter = RecordSnapshotAdapter(mockData)
            it.adapter = snapshotAdapter
            it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
        }
        // When the camera list is null, the strip's visibility is left as the layout sets it.
        if (mModel.getInputBean()?.multiCameraInfo != null) {
            if (mModel.getInputBean()?.multiCameraInfo!!.size > 1) {
                view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<RecyclerView>(R.id.effect_record_recyclerview)?.visibility = View.INVISIBLE
            }
        }

        if (mModel.getInputBean()?.type.equals("camera")) {
            view?.findViewById<ConstraintLayout>(R.id.effect_record_rootview)?.let {
                it.post(RootLayoutRunnable(it, this))
            }
        }

    }

    private class RootLayoutRunnable(private val layout: ConstraintLayout, private val fragment: EffectRecordFragment) : Runnable {

        override fun run() {
        }
    }

    /**
     * Creates and configures the recorder. It copies the camera-info observer's size, facing and
     * speed logic, because that observer does not run before the fragment starts.
     */
    private fun initRecord() {
        // Puts the preview surface above the window and other media surfaces.
        view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)?.setZOrderOnTop(true)
        view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)?.setZOrderMediaOverlay(true)
        // The first tip is shown once, only for "open_camera", and hides itself after 3 seconds;
        // any earlier tips timer is disposed first.
        if (CommonPref.instance().getBoolean(SHAREDPREF_SHOW_TIPS1, true)) {
            if (mModel.getInputBean()?.type.equals("open_camera")) {
                CommonPref.instance().putBoolean(SHAREDPREF_SHOW_TIPS1, false)
                view!!.findViewById<RecordTips>(R.id.effect_record_tips1).text = getString(R.string.click_to_shot)
                view!!.findViewById<RecordTips>(R.id.effect_record_tips1).visibility = View.VISIBLE

                tipsDisposable?.dispose()
                tipsDisposable = Observable.timer(3, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            view!!.findViewById<RecordTips>(R.id.effect_record_tips1).visibility = View.INVISIBLE
                            tipsDisposable?.dispose()
                        }
            }
        }

        // The non-cancelable loading dialog is hidden when the preview starts, when the preview
        // times out, when the camera fails to open, when startPreview throws, or in onDestroy.
        if (showLoadingDialog) {
            loadingDialog = ProgressLoadingDialog.Builder()
                    .text(getString(R.string.loading))
                    .width(DimensUtils.dip2px(150f, context!!).toInt())
                    .height(DimensUtils.dip2px(100f, context!!).toInt())
                    .cancelable(false)
                    .indeterminate(true)
                    .build()
            loadingDialog!!.show(activity, "EffectRecord Dialog")
        }
        CommonConfig.setPreviewOption(false)
        // 初始化录制实例
        videoRecord = NewVideoRecord(context, view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview), ResolutionType.R540P)

        // A null entry makes the facing front, the speed 1 and the button maximum 1000.
        videoRecord?.let { vr ->
            preViewWidth = mModel.getCurrentCameraInfo()?.outputWidth ?: ScreenUtils.getScreenWidth()
            preViewHeight = mModel.getCurrentCameraInfo()?.outputHeight ?: ScreenUtils.getScreenHeight()

           if (preViewWidth == 0 || preViewHeight == 0) {
                preViewWidth = 540
                preViewHeight = 960
            }

            vr.restoreVideoSize()

            if (mModel.getCurrentCameraInfo()?.outputWidth != 0 && mModel.getCurrentCameraInfo()?.outputHeight != 0)
                vr.adjustVideoSize(preViewWidth, preViewHeight)
            vr.setAspectRatio(AspectRatioType.ASPECT_RATIO_OTHER, 0, 0)
            vr.setRecordListener(this)
            vr.setAudioRecordListener(this)
            vr.setPreviewSnapshotListener(this)
            //设置录制错误回调
            vr.setMediaRecordErrorListener(this)
            //设置人脸检测回调
            vr.setFaceDetectionListener(this)
            vr.setCameraEventCallback(this)
            // Audio frequency calculation is enabled only for video entries, and unInitRecord
            // disables it again.
            vr.enableAudioFrequencyCalculate(mModel.isTakeVideo())
            vr.setYyVersion(VersionUtils.getLocalName(context!!))

            if (mModel.isTakeVideo()) {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.max = mModel.getCurrentCameraInfo()?.recordDuration ?: 1000f
            } else {
                view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.max = 1000f
            }
            if (mModel.getCurrentCameraInfo()?.frontCamera ?: true) {
                vr.cameraFacing = CameraDataUtils.CameraFacing.FacingFront
            } else {
                vr.cameraFacing = CameraDataUtils.CameraFacing.FacingBack
            }

            if (mModel.getCurrentCameraInfo()?.switchCamera ?: false) {
                view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.visibility = View.INVISIBLE
            }

            vr.setRecordSpeed(1 / (mModel.getCurrentCameraInfo()?.speed ?: 1f))

            // First effect setup. Later setups come from the camera-info observer, and only after
            // the first onResume.
            updateEffect()
        }
        CommonConfig.refreshConfig()
        CommonConfig.setRecordOption(true)
        // Defers startPreview by delayTime ms and delivers it on the main thread; errors go to
        // PreviewErrorConsumer. The disposable is kept so onDestroy can cancel a start that has
        // not run yet.
        timerDisposable = Observable.timer(delayTime, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ startPreview() }, PreviewErrorConsumer)
    }

    /**
     * External trigger for a take. Before the preview is ready it only sets loadingFinish, so the
     * preview's onStart clicks the button later. After that it starts a take only when the state
     * is NONE and no earlier take is still pending.
     */
    fun performRecordButton() {
        if (needPerformClcik) {
            if (mModel.getRecordState().value != RecordState.NONE) {
                return
            }
            if (waitForStop.get()) {
                return
            }
            clickWithCountDown()
        } else {
            loadingFinish = true
        }
    }

    /**
     * Wires the click targets to onClick, record-button presses to clickWithCountDown or
     * cancelRecord, and preview gestures to focus, camera switch and zoom.
     */
    private fun initListener() {
        view?.findViewById<ImageView>(R.id.effect_record_delete_button)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.effect_record_cancel_text)?.setOnClickListener(this)
        view!!.findViewById<RecordTips>(R.id.effect_record_tips1).setOnClickListener(this)
        view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.effect_record_back_button)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.effect_record_switch_camera)?.setOnClickListener(this)
        // Repeated presses are ignored while an earlier take is still pending.
        view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.pressListener = object : EffectRecordButton.IRecordPressListener {
            override fun onClick() {
                if (waitForStop.get()) {
                    return
                }
                clickWithCountDown()
            }

            override fun onCancel() {
                mModel.cancelRecord()
            }
        }

        view?.findViewById<ScaleVideoSurfaceView>(R.id.effect_record_surfaceview)?.videoViewListener = object : ScaleVideoSurfaceView.IVideoViewGestureListener {
            // Focuses at the tap point and places the focus view centered on it through its
            // top-left margins; a 100x100 view tapped at (300,500) gets margins (250,450).
            override fun onSingleTapConfirmed(ev: MotionEvent?) {
                ev?.let {
                    videoRecord?.focusAndMetering(it.x, it.y, false)
                    view?.findViewById<CameraFocusAnimatorView>(R.id.effect_record_focus_view)?.let { focusView ->
                        (focusView.layoutParams as ViewGroup.MarginLayoutParams?)?.let { lp ->
                            lp.setMargins(it.x.toInt() - focusView.width / 2, it.y.toInt() - focusView.height / 2, 0, 0)
                            focusView.layoutParams = lp
                            focusView.startFocusAnimation()
                        }
                    }

                }
            }

            override fun onDoubleTap(ev: MotionEvent?) {
                // Elvis binds tighter than ==, so this returns when switchCamera is false or there
                // is no current entry.
                if (mModel.getCurrentCameraInfo()?.switchCamera ?: false == false) {
                    return
                }
                // Double tap does not switch the camera for "camera" inputs, nor when
                // CommonUtils.isFastClick(1000) reports a recent click.
                if (mModel.getInputBean()?.type.equals("camera") == false && !CommonUtils.isFastClick(1000))
                    videoRecord?.switchCamera()
            }

            // Zoom is the gesture ratio times the maximum zoom, truncated to an Int: a ratio of
            // 0.5 with a maximum of 60 gives 30. A maximum of 0 means no zoom is applied.
            override fun onScale(ratio: Float) {
                if (videoRecord == null) return
                val maxZoom = videoRecord!!.getMaxZoom()
                if (maxZoom == 0) {
                    return
                }
                val zoomLevel = ratio * maxZoom
                videoRecord?.setZoom(zoomLevel.toInt())
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.effect_record_switch_camera -> {
                if (!CommonUtils.isFastClick(1000)) {
                    videoRecord?.switchCamera()
                }
            }
            R.id.effect_record_cancel_text -> {
                if (!CommonUtils.isFastClick(500)) {
                    mModel.cancelRecord()
                }
            }
            R.id.effect_record_tips1 -> {
                view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE
            }
            R.id.effect_record_tips2 -> {
                view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
            }
            // On the first entry with no pending take, the back button posts EffectCancelEvent and
            // finishes at once. Otherwise it asks for confirmation, with a different title while
            // recording; confirming also cancels and finishes rather than deleting a clip.
            R.id.effect_record_back_button -> {
                if (mModel.getCurrentIndex() == 0 && !waitForStop.get()) {
                    Sly.postMessage(EffectCancelEvent())
                    activity?.finish()
                } else {
                    var title: String? = context?.getString(R.string.delete_last_video)
                    var cancelText: String? = context?.getString(R.string.give_up_cancel)
                    var confirmText: String? = context?.getString(R.string.give_up_sure)

                    if (mModel.getRecordState().value == RecordState.RECORDING) {
                        title = context?.getString(R.string.request_give_up_record)
                        cancelText = context?.getString(R.string.give_up_cancel)
                        confirmText = context?.getString(R.string.give_up_sure)
                    }

                    ConfirmDialog.Builder()
                            .title(title)
                            .cancelText(cancelText)
                            .confirmText(confirmText)
                            .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                                override fun onConfirm() {
                                    Sly.postMessage(EffectCancelEvent())
                                    activity?.finish()
                                }
                            })
                            .canceledOnTouchOutside(false)
                            .showFullScreen(true)
                            .build()
                            .show(activity)
                }
            }
            // Asks for confirmation first, then lets the model drop the last recorded clip.
            R.id.effect_record_delete_button -> {
                val title: String? = context?.getString(R.string.delete_last_video)
                val cancelText: String? = context?.getString(R.string.give_up_cancel)
                val confirmText: String? = context?.getString(R.string.give_up_sure)

                ConfirmDialog.Builder()
                        .title(title)
                        .cancelText(cancelText)
                        .confirmText(confirmText)
                        .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                            override fun onConfirm() {
                                mModel.deleteLastVideo()
                            }
                        })
                        .canceledOnTouchOutside(false)
                        .showFullScreen(true)
                        .build()
                        .show(activity)
            }
        }
    }

    /**
     * Posts EffectRecordStartEvent and sets waitForStop before anything is recorded, so repeated
     * clicks are rejected. A countDown of 0 or null records at once; any other value shows a
     * CountdownFragment for that count.
     */
    private fun clickWithCountDown() {
        Sly.postMessage(EffectRecordStartEvent())
        waitForStop.set(true)
        view?.findViewById<RecordTips>(R.id.effect_record_tips1)?.visibility = View.INVISIBLE
        view?.findViewById<RecordTips>(R.id.effect_record_tips2)?.visibility = View.INVISIBLE
        // Elvis binds tighter than ==, so a missing entry counts as a countDown of 0. The `?: 1`
        // fallback applies only if the entry becomes null between the two reads.
        val countDown = if (mModel.getCurrentCameraInfo()?.countDown ?: 0 == 0) {
            startRecord()
            return
        } else {
            mModel.getCurrentCameraInfo()?.countDown ?: 1
        }
        // The countdown overlay goes into the effect_record_count_down container; it is committed
        // allowing state loss, so it does not throw after state is saved.
        val fragment = CountdownFragment.newInstance(countDown)
        fragment.setCountdownListener(CountDownCallback(fragment, this))
        fragmentManager?.beginTransaction()?.add(R.id.effect_record_count_down, fragment)?.commitAllowingStateLoss()
    }

    /**
     * When the countdown finishes it starts recording, detaches itself from the countdown fragment
     * and removes that fragment. A stopped countdown does nothing here.
     */
    private class CountDownCallback(private val fragment: CountdownFragment, private val owner: EffectRecordFragment) : CountdownFragment.CountdownListener {
        override fun onCountdownFinished() {
            run {
                owner.startRecord()
                fragment.setCountdownListener(null)
                owner.fragmentManager?.beginTransaction()?.remove(fragment)?.commitAllowingStateLoss()
            }
        }

        override fun onCountdownStopped() {}
    }

    /**
     * For video, sets the model's output path and starts recording. Photo entries only take a
     * preview snapshot, and onScreenSnapshot then drives their progress.
     */
    private fun startRecord() {
        if (videoRecord == null) {
            MLog.info(TAG, "startRecord null == videoRecord")
            return
        }
        if (mModel.isTakeVideo()) {
            videoRecord?.setOutputPath(mModel.getVideoOutputPath())
            // With filter type 22, recording waits until the filter is ready. The ready callback
            // updates the filter parameters, increments mRecordFlag, seeks, starts, snapshots and
            // sends messageCodeA; the early return keeps the snapshot below from also being taken.
            if (lastFilterId != FilterIds.NO_ID && lastFilterType == 22) {
                val filterWrapper = videoRecord?.recordFilterSessionWrapper
                filterWrapper?.addFilterReadyListener(lastFilterId) {
                    val params = HashMap<Int, Any?>()
                    params[64] = 0
                    params[32] = 1
                    params[128] = mRecordFlag++
                    val filterWrapper = videoRecord?.recordFilterSessionWrapper
                    filterWrapper?.updateFilterConf(lastFilterId, params)
                    videoRecord?.seek(0)
                    videoRecord?.startRecord()
                    mModel?.let {
                        videoRecord?.takePreviewSnapshot(it.getSnapshotPath(), preViewWidth, preViewHeight, 0, 100, false)
                    }
                    sendMessage(OFRequestMessage.messageCodeA)
                }
                return
            }
            videoRecord?.seek(0)
            videoRecord?.startRecord()

            sendMessage(OFRequestMessage.messageCodeA)
        }
        // For video, this snapshot arrives in onScreenSnapshot while RECORDING and is stored as
        // the record snapshot; for photos it is the captured image itself.
        mModel?.let {
            videoRecord?.takePreviewSnapshot(it.getSnapshotPath(), preViewWidth, preViewHeight, 0, 100, false)
        }
    }

    /**
     * Wraps a filter state code in an MSG_OF_STATE message, so the filter update always runs on
     * the main looper.
     */
    private fun sendMessage(state: Int) {
        val msg = Message().apply {
            what = MSG_OF_STATE
            this.arg1 = state
        }
        mainHandler.sendMessage(msg)
    }

    /**
     * Starts a ticker on the first real progress report and does nothing while one is already
     * active. Each tick comes every 100/speed ms and sends timeProgress*1000 + (tick+1)*100; a
     * first report of 0.2 sends 300, 400, … which mainHandler turns into 0.3, 0.4. The ticker
     * stops itself once the state leaves RECORDING.
     */
    private fun createFakeProgressIfNeed(timeProgress: Float) {
        if (timerDisposable != null && !timerDisposable!!.isDisposed) {
            return
        }
        maxProgress = 0f
        timerDisposable = Observable.interval((100f / (mModel.getCurrentCameraInfo()?.speed ?: 1f)).roundToLong(), TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.computation())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (mModel.getRecordState().value != RecordState.RECORDING) {
                        timerDisposable?.dispose()
                        mainHandler.removeMessages(MSG_UPDATE_PROGRESS)
                        return@subscribe
                    }
                    // timeProgress stays at the value from the call that started the ticker; later
                    // real progress reaches the model through onProgress, and maxProgress keeps
                    // the larger of the two.
                    mainHandler.sendMessage(Message().apply { what = MSG_UPDATE_PROGRESS; arg1 = (timeProgress * 1000 + (it + 1) * 100).toInt() })
                    MLog.w(TAG, "fake progress = ${it * 100}")
                }, ProgressErrorConsumer)
    }

    /**
     * Hides the face prompt and refreshes CommonConfig on every resume.
     */
    override fun onResume() {
        super.onResume()
        mainHandler.sendEmptyMessage(MSG_DISMISS_FACE_POP)
        CommonConfig.refreshConfig()
        //只有使用者非首次进入时，才执行onResume方法
        if (firstResume) {
            try {
                MLog.info(TAG, "onResume")
                videoRecord?.onResume()
            } catch (e: VideoRecordException) {
                MLog.error(TAG, "record onResume() error:", e)
            }

        } else {
            firstResume = true
        }

        // If a take began or finished while the fragment was away, onResume clears waitForStop and
        // moves to the next camera entry when there is one.
        if (mModel.getRecordState().value != RecordState.NONE) {
            waitForStop.set(false)
            if (mModel.hasNextCamera()) {
                mModel.nextCamera()
            }
        }
    }

    /**
     * Pauses the button, the preview and the recording. It also drops pending preview-timeout,
     * face and progress messages, so the 30 s preview timeout cannot fire after a pause;
     * MSG_OF_STATE messages are kept.
     */
    override fun onPause() {
        super.onPause()
        view?.findViewById<EffectRecordButton>(R.id.effect_record_button)?.onPause()
        videoRecord?.onPause()
        videoRecord?.pauseRecord()
        mainHandler.removeMessages(MSG_PREVIEW_FAILURE)
        mainHandler.removeMessages(MSG_DISMISS_FACE_POP)
        mainHandler.removeMessages(MSG_SHOW_FACE_POP)
        mainHandler.removeMessages(MSG_UPDATE_PROGRESS)
    }

    override fun onStop() {
        super.onStop()
        // Covers the preview with the background view; only the preview's onStart callback hides
        // it again.
        view?.findViewById<View>(R.id.effect_record_surface_bg)?.visibility = View.VISIBLE
    }

    /**
     * Guarded by destroy so teardown runs once. Timers, pending filter messages and the dialog are
     * cleared before the recorder is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (destroy) {
            return
        }
        destroy = true
        mainHandler.removeMessages(MSG_OF_STATE)
        tipsDisposable?.dispose()
        timerDisposable?.dispose()
        loadingDialog?.hide()
        loadingDialog = null
        unInitRecord()
    }

    /**
     * Detaches every listener before release, so the recorder does not call back into this
     * fragment afterwards; the recorder field is then set to null.
     */
    private fun unInitRecord() {
        videoRecord?.let {
            MLog.info(TAG, "unInitRecord")
            it.removeAllAudioFile()
            it.enableAudioFrequencyCalculate(false)
            it.setAudioRecordListener(null)
            it.setRecordListener(null)
            it.setFaceDetectionListener(null)
            it.setCameraEventCallback(null)
            it.setPreviewSnapshotListener(null)
            it.setMediaRecordErrorListener(null)
            it.release()
            videoRecord = null
        }
    }

    /**
     * Sends back presses through the same logic as the back button and always returns false.
     */
    fun onBackPressed() : Boolean {
       view?.findViewById<ImageView>(R.id.effect_record_back_button)?.performClick()
        return false
    }

    override fun onStart(z: Boolean) {
    }

    /**
     * Recorder stop callback. It acts only when the model is in FINISH and this fragment's take is
     * still pending (waitForStop). It then moves to the next entry with messageCodeB, or on the
     * last entry clears audio and finishes, first converting to GIF when the model asks for it.
     */
    override fun onStop(z: Boolean) {
        val waitForStop = waitForStop.get()
        if (mModel.getRecordState().value == RecordState.FINISH) {
            if (waitForStop) {
                this.waitForStop.set(false)
                if (mModel.hasNextCamera()) {
                    mModel.nextCamera()
                    sendMessage(OFRequestMessage.messageCodeB)
                } else {
                    videoRecord?.removeAllAudioFile()
                    if (mModel.needConvertGif()) {
                        if (loadingDialog == null) {
                            loadingDialog = ProgressLoadingDialog.Builder()
                                    .text(getString(R.string.loading))
                                    .width(DimensUtils.dip2px(150f, context!!).toInt())
                                    .height(DimensUtils.dip2px(100f, context!!).toInt())
                                    .cancelable(false)
                                    .indeterminate(true)
                                    .build()
                        }
                        loadingDialog?.show(this, "video to gif")
                        // recordFinish is called whether the GIF conversion succeeds or fails, so
                        // the listener is always notified after a last-entry stop.
                        mModel.convertVideoToGif(object : ConvertCallback {
                            override fun onSuccess() {
                                loadingDialog?.hide()
                                loadingDialog = null
                                recordFinish()
                            }

                            override fun onError(requestId: Int, errorState: String) {
                                loadingDialog?.hide()
                                loadingDialog = null
                                recordFinish()
                            }

                        })
                    } else {
                        recordFinish()
                    }
                }
            }
        }
    }

    /**
     * Re-posts itself to the main looper when called from another thread. It then sends
     * messageCodeB and reports the request id with the output path at the current index, which is
     * null when that index is out of range.
     */
    private fun recordFinish() {
        if (Looper.myLooper() != mainHandler.looper) {
            mainHandler.post({ recordFinish() })
            return
        }
        sendMessage(OFRequestMessage.messageCodeB)
        effectRecordListener?.onRecordFinished(mModel.getRequestId(), mModel.getOutputPaths().value?.getOrNull(mModel.getCurrentIndex()))
    }

    /**
     * The first real progress report starts the fake ticker; every report is also sent as
     * progress*1000, which mainHandler divides back down.
     */
    override fun onProgress(progress: Float) {
        createFakeProgressIfNeed(progress)
        MLog.w(TAG, "real progress = $progress")
        val msg = Message().apply { what = MSG_UPDATE_PROGRESS; arg1 = (progress * 1000).toInt(); obj = true }
        mainHandler.sendMessage(msg)
    }

    override fun onVolume(volume: Int, origin: Int) {
    }

    /**
     * Status 1 hides the face prompt and 2 shows it; other values are ignored. Any call more than
     * 200 ms after the last accepted one updates lastPopTime, even when its status is ignored.
     */
    override fun onFaceStatus(status: Int) {
        val curTime = System.currentTimeMillis()
        if (curTime > lastPopTime + 200) {
            lastPopTime = curTime
            when (status) {
                1 -> mainHandler.sendEmptyMessage(MSG_DISMISS_FACE_POP)
                2 -> mainHandler.sendEmptyMessage(MSG_SHOW_FACE_POP)
            }
        }
    }

    /**
     * For video, the path is stored on the main thread as the record snapshot while RECORDING, and
     * as the output snapshot once recording has stopped. errorState is not checked.
     */
    override fun onScreenSnapshot(errorState: Int, path: String?) {

        if (mModel.isTakeVideo()) {
            YYTaskExecutor.postToMainThread {
                if (mModel.getRecordState().value == RecordState.RECORDING) {
                    mModel.setRecordSnapshot(path)
                } else {
                    mModel.setOutputSnapshot(path)
                }
            }
        } else {
            // For photos, progress rises every 16 ms as (t+1)*16/1000. Tick 61 gives 0.992 and
            // tick 62 gives 1.008, so about a second passes before the path is stored as preview,
            // record and output snapshot and the take finishes.
            timerDisposable?.dispose()
            timerDisposable = Observable.interval(16, TimeUnit.MILLISECONDS)
                    .map(SnapshotProgressMapper)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        mModel.updateProgress(it)
                        if (it >= 1) {
                            timerDisposable?.dispose()
                            waitForStop.set(false)
                            mModel.setPreviewSnapshot(path)
                            mModel.setRecordSnapshot(path)
                            mModel.setOutputSnapshot(path)
                            recordFinish()
                        }
                    }, SnapshotErrorConsumer)
        }
    }

    override fun onVideoRecordError(errorState: Int, message: String?) {
        MLog.error(TAG, "record error, message = $message")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        MLog.w(TAG, "onHiddenChanged, hidden = $hidden")
    }

    /**
     * Stores the opened facing, so the camera-info observer can decide whether a switch is needed.
     */
    override fun onCameraOpenSuccess(cameraId: CameraDataUtils.CameraFacing) {
        KLog.w(TAG, "onCameraOpenSuccess, cameraId = $cameraId")
        lastCameraId = cameraId.value
    }

    /**
     * Hides the loading dialog on any open failure. Only below API 23, and only when CommonUtils'
     * AuthChecker reports no camera permission, does it offer to leave for the app's system
     * settings page.
     */
    override fun onCameraOpenFail(cameraId: CameraDataUtils.CameraFacing, message: String?) {
        loadingDialog?.hide()
        loadingDialog = null
        KLog.w(TAG, "onCameraOpenFail, cameraId = $cameraId")
        if (Build.VERSION.SDK_INT < 23) {
            if (!AuthChecker.checkCameraAuth(true)) {
                ConfirmDialog.Builder()
                        .title(getString(R.string.no_camera_permission))
                        .canceledOnTouchOutside(true)
                        .confirmText(getString(R.string.btn_confirm))
                        .confirmListener(object : ConfirmDialog.Builder.ConfirmListener {
                            override fun onConfirm() {
                                activity?.finish()
                                try {
                                    val intent = Intent()
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                    intent.data = Uri.fromParts("package", activity?.packageName, null)
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })
                        .hideCancel(true)
                        .build()
                        .show(this)
            }
        }
    }

    override fun onCameraRelease(cameraId: CameraDataUtils.CameraFacing) {
        KLog.w(TAG, "onCameraRelease, cameraId = $cameraId")
    }

    override fun onCameraPreviewParameter(cameraId: CameraDataUtils.CameraFacing, cameraInfo: CameraInfoX?) {
        KLog.w(TAG, "onCameraPreviewParameter, cameraId = $cameraId")
    }

    /**
     * Main-looper handler for all messages in this class. The callback returns true for every
     * message, so Handler.handleMessage is never reached.
     */
    protected val mainHandler = Handler(Looper.getMainLooper(), Handler.Callback {
        when (it?.what) {
            // Sent with a 30 s delay by startPreview and removed by the preview's onStart or by
            // onPause. If it fires, the fragment shows a toast and finishes the activity.
            MSG_PREVIEW_FAILURE -> {
                loadingDialog?.hide()
                loadingDialog = null
                needPerformClcik = true
                ToastUtil.showToast(R.string.fb_can_not_open_camera)
                activity?.finish()
            }
            MSG_SHOW_FACE_POP -> {
                view?.findViewById<View>(R.id.effect_record_face_detect)?.visibility = View.VISIBLE
            }
            MSG_DISMISS_FACE_POP -> {
                view?.findViewById<View>(R.id.effect_record_face_detect)?.visibility = View.INVISIBLE
            }
            // arg1 is divided by 1000 and kept only if it is larger: with maxProgress 0.4, an arg1
            // of 300 leaves it at 0.4 and 1300 raises it to 1.3.
            MSG_UPDATE_PROGRESS -> {
                val progress = it.arg1 / 1000f
                maxProgress = if (maxProgress < progress) progress else maxProgress
                mModel.updateProgress(maxProgress)

                MLog.w(TAG, "current progress = $maxProgress")
            }
            // Serializes the state code into an OFRequestMessage JSON string under
            // KEY_FILTER_MESSAGE and sends it to the current filter as parameter key 8.
            MSG_OF_STATE -> {
                // 更新滤镜
                val message = HashMap<String, Any?>()
                val ofMessage = OFRequestMessage()
                ofMessage.id = it.arg1
                message[FilterConstants.KEY_FILTER_MESSAGE] = ofMessage.toJson()
                val params = HashMap<Int, Any?>()
                MLog.w(TAG, "message id = ${ofMessage.id}")
                params[8] = message
                videoRecord?.recordFilterSessionWrapper?.updateFilterConf(lastFilterId, params)
            }
        }
        return@Callback true
    })

    /**
     * Resolves the effect file. "NORMAL_EFFECT" uses effect0.ofeffect from the bundled
     * template_filter folder; any other value goes through VideoEditOptions with the model's
     * resource directory. Nothing changes unless the resolved file exists.
     */
    private fun updateEffect() {
        var wrapper = videoRecord?.recordFilterSessionWrapper
        var effectPath = mModel.getCurrentCameraInfo()?.effectPath
        if (effectPath.equals("NORMAL_EFFECT")) {
            checkNormalFilterFile()
            effectPath = normalFilterEffect()
        } else {
            effectPath = VideoEditOptions.getResAbsolutePath(mModel.getResourceDir(), mModel.getCurrentCameraInfo()?.effectPath)
        }

        if (effectPath != null && FileUtils.isFileExist(effectPath)) {
            Log.d(TAG, "record effect path is $effectPath")
            // The uiinfo.conf file beside the effect decides the filter type: merged video gives
            // 22, a video list gives 20, and anything else keeps 8.
            val uiPath = effectParent(effectPath) + "/uiinfo.conf"
            val videoType = EffectImageUtil.parseVideoType(uiPath)
            val params = HashMap<Int, Any?>()
            lastFilterType = 8
            if (videoType === VideoEditBean.VideoType.MERGED_VIDEO) {
                lastFilterType = 22
            } else if (videoType === VideoEditBean.VideoType.VIDEO_LIST) {
                lastFilterType = 20
                val videoList = EffectImageUtil.parseVideoList(uiPath)
                if (videoList != null) {
                    // Rewrites each entry's videoPath in place to an absolute path under the
                    // effect folder, for example "a.mp4" beside /x/e/effect becomes "/x/e/a.mp4";
                    // the list is then passed as JSON under key 64.
                    videoList.map {
                        it.videoPath = effectParent(effectPath) + File.separator + it.videoPath
                    }
                    val value = Gson().toJson(videoList)
                    params[64] = value
                }
            }

            // Removes the previous effect filter and adds a new one of the chosen type, so each
            // call leaves one effect filter in place.
            wrapper?.removeFilter(lastFilterId)

            lastFilterId = FilterIds.NO_ID
            if (lastFilterId == FilterIds.NO_ID && wrapper != null) {
                lastFilterId = wrapper.addFilter(lastFilterType, "-1")
            }

            Log.d(TAG, "filterID is $lastFilterId")
            val path = params[1]
            if (path != null && path == effectPath) {
                return
            }
            // Passes the effect path under key 1. The voice change mode comes from the config in
            // the effect's directory, and messageCodeC is sent after the update.
            params[1] = effectPath
            wrapper?.updateFilterConf(lastFilterId, params)
            val effectConfig = EffectConfigBean.beanWithDirectory(File(effectPath).parent)
            wrapper?.setVoiceChangeMode(effectConfig.voiceChangeMode)

            sendMessage(OFRequestMessage.messageCodeC)
        } else {
            MLog.w(TAG, "effect path is null or not exist, please check it.")
        }
    }

    /**
     * Unzips the bundled template_filter.zip asset into app storage only when the target directory
     * does not exist yet.
     */
    private fun checkNormalFilterFile() {
        val filterDirectory = normalFilterDirectory()
        if (!FileUtil.checkIfFileExists(filterDirectory)) {
            FileUtil.copyAssetsAndUnZip(context, "template_filter.zip", filterDirectory)
        }
    }

    /**
     * Location in the app's files directory where the bundled effect is extracted.
     */
    private fun normalFilterDirectory(): String {
        return BasicConfig.getInstance().appContext.filesDir.path + "/${"template_filter"}"
    }

    private fun normalFilterEffect(): String {
        return "${normalFilterDirectory()}/effect0.ofeffect"
    }

    private fun effectParent(effect: String): String {
        return File(effect).parent
    }

    /**
     * Arms the 30 s failure timeout before asking for the preview. On start the timeout is
     * removed; on the main thread the cover and dialog are hidden, record clicks are enabled and a
     * click stored by performRecordButton is replayed. If startPreview throws, only the dialog is
     * hidden, and the timeout stays armed.
     */
    private fun startPreview() {
        mainHandler.sendEmptyMessageDelayed(MSG_PREVIEW_FAILURE, 30 * 1000)
        try {
            videoRecord?.startPreview(object : IVideoPreviewListener {
                override fun onStart() {
                    mainHandler.removeMessages(MSG_PREVIEW_FAILURE)

                    mainHandler.post {
                        view?.findViewById<View>(R.id.effect_record_surface_bg)?.visibility = View.GONE
                        loadingDialog?.hide()
                        loadingDialog = null
                        needPerformClcik = true
                        if (loadingFinish) {
                            loadingFinish = false
                            view!!.findViewById<EffectRecordButton>(R.id.effect_record_button).performClick()
                        }
                    }

                }
            })
        } catch (e: VideoRecordException) {
            MLog.error(TAG, e.message.toString())
            loadingDialog?.hide()
            loadingDialog = null
            e.printStackTrace()
        }

    }


    /**
     * Open so that subclasses can change how a finished take is handled. It stops the recorder,
     * takes a final snapshot for the last video entry, and stops the fake progress ticker and any
     * queued progress updates.
     */
    open fun handlerFinishEvent() {
        videoRecord?.stopRecord()
        if (mModel.isTakeVideo()) {
            mModel?.let {
                if (!it.hasNextCamera()) {
                    videoRecord?.takePreviewSnapshot(it.getFinishSnapshotPath(), preViewWidth, preViewHeight, 0, 100, false)
                }
            }
        }

        timerDisposable?.dispose()
        mainHandler.removeMessages(MSG_UPDATE_PROGRESS)
    }

    /**
     * Receives the model's request id and the output path for the current entry, or null when
     * there is none.
     */
    interface EffectRecordListener{
        fun onRecordFinished(requestId: Int, result: String?)
    }

}

/**
 * Converts the interval tick count into elapsed seconds at 16 ms per tick, with the first tick
 * counted as 16 ms.
 */
private object SnapshotProgressMapper : Function<Long, Float> {
    override fun apply(t: Long): Float {
        return (t + 1) * 16f / 1000f
    }

}

/**
 * Named onError handlers for the Rx subscriptions in this file; with an onError supplied, RxJava
 * does not route these errors to its global error handler. Each logs under the fragment's TAG.
 */
private object PreviewErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MLog.error(EffectRecordFragment.TAG, "start preview error", t)
    }
}

private object SnapshotErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MLog.error(EffectRecordFragment.TAG, "snapshot progress error", t)
    }
}

private object ProgressErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MLog.error(EffectRecordFragment.TAG, "record timerDisposable", t)
    }

}
