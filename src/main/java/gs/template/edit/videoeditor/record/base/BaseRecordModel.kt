/*
 * Turns Android lifecycle events and NewVideoRecord recorder, camera and face callbacks into
 * LiveData values the recording view observes. Lifecycle handlers publish each event, forward
 * resume and pause to the recorder, and on destroy clear every listener, release the recorder and
 * detach the view. Face results are throttled and routed through a main-looper Handler before
 * reaching faceStatus.
 */
package gs.template.edit.videoeditor.record.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.ycloud.api.videorecord.CameraDataUtils
import com.ycloud.api.videorecord.IAudioRecordListener
import com.ycloud.api.videorecord.IPreviewSnapshotListener
import com.ycloud.api.videorecord.IVideoRecordListener
import com.ycloud.api.videorecord.MediaRecordErrorListener
import com.ycloud.api.videorecord.NewVideoRecord
import com.ycloud.facedetection.IFaceDetectionListener
import com.ycloud.toolbox.camera.core.CameraInfoX
import com.ycloud.toolbox.camera.core.ICameraEventCallback

import gs.template.edit.videoeditor.pojo.InputBean

class BaseRecordModel : ViewModel(), LifecycleObserver, BaseRecordContact.IBaseRecordPresenter,
    IAudioRecordListener,
    IVideoRecordListener, IPreviewSnapshotListener, MediaRecordErrorListener,
    IFaceDetectionListener, ICameraEventCallback {
    /**
     * Must be assigned before the lifecycle reaches onResume, onPause or onDestroy, or the access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var videoRecord: NewVideoRecord
    // Incremented each time a recording segment is started
    internal var recordFlag = 0
    /**
     * Nullable so callers use safe calls; once detachView clears it, view notifications are
     * silently skipped.
     */
    internal var baseReocordView: BaseRecordContact.IBaseRecordView? = null
    private var lastCameraId: Int = -1
    /**
     * Starts at construction time, so face results arriving within the first 200 ms are dropped by
     * the throttle in onFaceStatus.
     */
    private var lastDetectionTime: Long = System.currentTimeMillis()
    /**
     * Moves face-state writes onto the main looper, because LiveData.value may only be set on the
     * main thread; message 1 sets false and message 2 sets true.
     */
    private val mainHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                1 -> {
                    faceStatus.value = false
                }
                2 -> {
                    faceStatus.value = true
                }
            }
        }
    }

    var cameraInfo = MutableLiveData<InputBean.CameraInfo>()
    var lifecycleState = MutableLiveData<Lifecycle.Event>()
    var faceStatus = MutableLiveData<Boolean>()
    var cameraState = MutableLiveData<CameraState>()
    var recordState = MutableLiveData<BaseRecordState>()
    var recordProgress = MutableLiveData<Float>()
    var previewState = MutableLiveData<PreViewState>()
    var cancelState = MutableLiveData<CancelState>()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        lifecycleState.value = Lifecycle.Event.ON_CREATE
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        lifecycleState.value = Lifecycle.Event.ON_START
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        lifecycleState.value = Lifecycle.Event.ON_RESUME
        videoRecord.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        lifecycleState.value = Lifecycle.Event.ON_PAUSE
        videoRecord.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        lifecycleState.value = Lifecycle.Event.ON_STOP
        baseReocordView?.onLifecycleStop()
        // A pending cancel becomes final only once the screen actually stops; any other cancel
        // state is left as it is.
        if (cancelState.value == CancelState.PRE_CANCEL) {
            cancelState.value = CancelState.CANCEL
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycleState.value = Lifecycle.Event.ON_DESTROY
        videoRecord.removeAllAudioFile()
        videoRecord.enableAudioFrequencyCalculate(false)
        // Listeners are set to null before release, so after this point the recorder holds no
        // reference to this model as a listener.
        videoRecord.setAudioRecordListener(null)
        videoRecord.setRecordListener(null)
        videoRecord.setFaceDetectionListener(null)
        videoRecord.setCameraEventCallback(null)
        videoRecord.setPreviewSnapshotListener(null)
        videoRecord.setMediaRecordErrorListener(null)
        videoRecord.release()
        detachView()
    }

    override fun detachView() {
        baseReocordView = null
    }

    override fun onVolume(reason: Int, id: Int) {

    }

    override fun onStart(p0: Boolean) {

    }

    /**
     * Recorder callback, not the lifecycle onStop above; any stop, whatever its flag, reports
     * STOPED.
     */
    override fun onStop(p0: Boolean) {
        recordState.value = BaseRecordState.STOPED
    }

    override fun onVideoRecordError(p0: Int, p1: String?) {

    }

    override fun onProgress(progress: Float) {
        recordProgress.value = progress
    }

    override fun onFaceStatus(status: Int) {
        // Handle at most one face status change per 200 ms
        val nowTime = System.currentTimeMillis()
        // Strictly greater than: with lastDetectionTime at 1000, a status at 1200 is dropped and
        // one at 1201 is handled; dropped statuses are never replayed later.
        if (nowTime > lastDetectionTime + 200) {
            lastDetectionTime = nowTime
            // Status 1 posts message 2 (true) and status 2 posts message 1 (false); any other
            // status changes nothing but still resets the throttle window.
            when (status) {
                1 -> mainHandler.sendEmptyMessage(2)
                2 -> mainHandler.sendEmptyMessage(1)
            }
        }
    }

    override fun onCameraOpenSuccess(cameraFacing: CameraDataUtils.CameraFacing) {
        cameraState.value = CameraState.SUCCESS
    }

    override fun onCameraRelease(p0: CameraDataUtils.CameraFacing) {
        cameraState.value = CameraState.RELEASE
    }

    override fun onCameraOpenFail(facing: CameraDataUtils.CameraFacing, reason: String?) {
        cameraState.value = CameraState.FAILURE
    }

    override fun onScreenSnapshot(p0: Int, p1: String?) {

    }

    override fun onCameraPreviewParameter(p0: CameraDataUtils.CameraFacing, p1: CameraInfoX?) {

    }
}
