/*
 * A ConstraintLayout that inflates an optional overlay layout, puts the texture view of a
 * SmallVideoPlayerHelper underneath it, and plays one URL at a time. Player callbacks and user
 * actions all go through setUIState, which shows or hides the loading, retry and control overlays,
 * stores the resulting state code in curPlayerState and forwards it to the EventListener. Taps
 * read curPlayerState to choose between retrying and toggling pause. The host lifecycle pauses
 * playback on ON_PAUSE and resumes it on ON_RESUME only if it was playing before. Detaching from
 * the window stops the player and drops the listener.
 */
package gs.template.list.widget

import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import gs.template.list.R
import gs.template.list.player.PlayerEventListener
import gs.template.list.player.PlayerNetUtils
import gs.template.list.player.SmallVideoPlayerHelper
import gs.template.util.share.VideoBasicInfoDto
import tv.athena.klog.api.Logger
import tv.athena.util.toast.ToastUtil

/**
 * A plugin video widget include video player, set play type
 */
class VideoPreviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, layoutId: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), GenericLifecycleObserver {

    private var controlView: View? = null
    private var loadingView: View? = null
    private var retryView: View? = null
    private var playView: View? = null
    private var pauseView: View? = null

    private var curUrl: String? = null
    /**
     * Starts at the code that setUIState treats as loading, so the view reads as loading before
     * any play call.
     */
    private var curPlayerState = 12289
    private var videoPlayerHelper: SmallVideoPlayerHelper? = null
    /**
     * Set on the first progress callback and cleared by play; onPlayStop only switches to the
     * playing state once this is true.
     */
    private var hasRenderFirstFrame = false
    private var eventListener: EventListener? = null

    private var lifeOwnerState: Lifecycle.Event? = null

    /**
     * True from play until the first play-time update, so buffering and stop callbacks change the
     * overlays only during the opening stretch of a video.
     */
    private var isFirstRound = true
    private var playMode = 1
    private var layoutId = 0
    /**
     * Read by onTouchEvent; while true, touches are not consumed and the click handler never runs.
     */
    private var stoped = true

    /**
     * Posted by the show-controls state and cancelled at the start of every setUIState call, so
     * only the latest 2000 ms timer can hide the controls.
     */
    private val hideControlTask = Runnable {
        setUIState(12294)
    }

    /**
     * 播放器所有回调
     */
    private val playerCallback = object : PlayerEventListener {
        override fun onVideoSizeChanged(width: Int, height: Int, rotation: Int) {
        }


        override fun onTipMessage(msg: String?) {
        }


        override fun onVideoInfoUpdated(dto: VideoBasicInfoDto?) {
        }


        // Switches to loading during the first round unless the view is in the error state, which
        // keeps the retry overlay visible.
        override fun onMediaInfo(value: Long, playUrl: String) {
            Logger.i(TAG, "handleBuffering")
            if (isFirstRound && curPlayerState != 12290) {
                setUIState(12289)
            }
        }

        override fun onPlayStop() {
            Logger.i(
                TAG, "onBufferEnd,isFirstRound:$isFirstRound," +
                        "hasRenderFirstFrame:$hasRenderFirstFrame"
            )
            if (isFirstRound && hasRenderFirstFrame) {
                setUIState(12292)
            }
        }

        // Each progress update marks the first frame as rendered and moves to the playing state if
        // the view is not already there. The event is therefore sent on every update, not once.
        override fun onProgressChanged(position: Long, duration: Long) {
            Logger.i(TAG, "onFirstFrameShow")
            hasRenderFirstFrame = true
            if (curPlayerState != 12292) {
                setUIState(12292)
            }
            eventListener?.onEvent(196624)
        }

        // Any time update ends the first round, so later buffering or stop callbacks leave the
        // overlays alone.
        override fun onPlayTimeUpdated(position: Long, duration: Long, buffered: Long) {
            isFirstRound = false
            eventListener?.onEvent(196625)
        }

        override fun onError(errorCode: Int) {
            Logger.i(TAG, "onError:$errorCode")
            setUIState(12290)
        }

        override fun onBufferStart() {
        }

        override fun onPlayPause() {
        }

        override fun onPlayResume() {
        }

        override fun onPlayStart() {
        }

        override fun onPlayComplete() {
        }
    }

    companion object {
        const val TAG = "VideoPreviewView"

        interface EventListener {
            fun onEvent(event: Int)
        }
    }

    init {
        this.layoutId = layoutId
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.VideoPreviewView).apply {
                // The XML attribute overrides the layoutId passed to the constructor. Without the
                // attribute, the constructor value is kept.
                this@VideoPreviewView.layoutId = this.getResourceId(R.styleable.VideoPreviewView_layout, this@VideoPreviewView.layoutId)
                playMode = this.getInt(R.styleable.VideoPreviewView_playMode, 1)
            }
        }

        if (this.layoutId != 0) {
            // Inflation runs before initView, because the overlay views are looked up by id in the
            // inflated children. With layoutId 0 every overlay reference stays null and only the
            // video is shown.
            View.inflate(context, this.layoutId, this)
        }
        initView()
        createPlayer()
        // Only a LifecycleOwner context is observed. Otherwise lifeOwnerState stays null and
        // onClick skips every tap.
        if (context is LifecycleOwner) {
            (context as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    fun setDisplayMode(playMode: Int) {
        this.playMode = playMode
        // Stores the mode even when there is no player yet. createPlayer applies the stored value
        // when it sets the player up.
        videoPlayerHelper?.protocolHolder?.protocol?.setDisplayMode(this.playMode)
    }

    fun isPlaying(): Boolean {
        return videoPlayerHelper?.isPlaying ?: false
    }

    fun play(url: String?) {
        Logger.d(TAG, "play res:$url")
        // A null or empty URL returns before any state is touched, so the previous URL and
        // overlays stay as they were.
        if (TextUtils.isEmpty(url)) {
            return
        }
        stoped = false
        curUrl = url

        isFirstRound = true
        hasRenderFirstFrame = false

        // Loading is shown before the helper starts. A fresh VideoBasicInfoDto that carries only
        // the URL is built for each call.
        setUIState(12289)
        videoPlayerHelper?.apply {
            val videoInfo = VideoBasicInfoDto()
            videoInfo.resUrl = url
            play(videoInfo, null, null)
        }
    }

    fun stop() {
        stoped = true
        videoPlayerHelper?.stop()
    }

    fun resume() {
        videoPlayerHelper?.resume()
        // State 12291 shows the controls. It then settles on playing or paused based on the
        // helper's isPlaying, not on which of resume or pause was called.
        setUIState(12291)
    }

    fun pause() {
        videoPlayerHelper?.pause()
        // show the control view
        setUIState(12291)
    }

    fun setEventListener(listener: EventListener?) {
        eventListener = listener
    }

    /**
     * remove this view
     */
    fun detach() {
        parent?.let { if (it is ViewGroup) it.removeView(this) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger.d(TAG, "onAttachedToWindow")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.d(TAG, "onDetachedFromWindow")
        // The listener hears the detach event and is then cleared, so player callbacks after
        // detaching reach no one.
        stop()
        eventListener?.onEvent(12295)
        eventListener = null
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (stoped) {
            // 此View已经和Player Detach了
            return false
        }
        // The click listener is dispatched through super.onTouchEvent, so returning false above
        // also blocks onClick.
        return super.onTouchEvent(event)
    }

    private fun initView() {
        controlView = findViewById(R.id.control_view)
        loadingView = findViewById(R.id.loading_view)
        retryView = findViewById(R.id.retry_view)

        playView = findViewById(R.id.play_ic_view)
        pauseView = findViewById(R.id.pause_ic_view)

        setOnClickListener { onClick(it) }
    }

    private fun onClick(view: View) {
        // Taps count only after the host's most recent lifecycle event was ON_RESUME.
        if (lifeOwnerState != Lifecycle.Event.ON_RESUME) {
            Logger.d(TAG, "skip onclick")
            return
        }
        when (curPlayerState) {
            12290 -> {
                // When the network type is -1, a toast is shown and the view stays in the error
                // state. Otherwise the last URL is replayed from the start.
                if (PlayerNetUtils.getNetWorkType() == -1) {
                    ToastUtil.showToast(R.string.str_null_network, Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, Toast.LENGTH_SHORT, 0)
                    return
                }
                play(curUrl)
            }
            12291, 12292,
            12293, 12294 -> if (isPlaying()) {
                pause()
            } else {
                resume()
            }
        }
    }

    private fun setUIState(state: Int) {
        Logger.d(
            TAG,
            "playerState change " +
                    "newState:${Integer.toHexString(state)},oldState:${Integer.toHexString(curPlayerState)}"
        )
        // Cancelling first means a new state cannot be overridden later by an older hide timer.
        removeCallbacks(hideControlTask)
        var newState = state
        when (state) {
            // loading
            12289 -> {
                controlView?.visibility = View.GONE
                loadingView?.visibility = View.VISIBLE
                retryView?.visibility = View.GONE
            }
            // error, offer retry
            12290 -> {
                controlView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
                retryView?.visibility = View.VISIBLE
            }
            // show the control view for a while, then settle on playing or paused
            12291 -> {
                controlView?.let {
                    it.visibility = View.VISIBLE
                    if (videoPlayerHelper?.isPlaying == true) {
                        playView?.visibility = View.GONE
                        pauseView?.visibility = View.VISIBLE
                    } else {
                        playView?.visibility = View.VISIBLE
                        pauseView?.visibility = View.GONE
                    }
                }
                postDelayed(hideControlTask, 2000L)
                // Example: tapping while a video plays calls pause, and isPlaying is then false.
                // The controls show the play icon, newState becomes 12293, and 2000 ms later
                // hideControlTask moves the view to 12294 with the controls hidden.
                newState = if (videoPlayerHelper?.isPlaying == true) {
                    12292
                } else {
                    12293
                }
                Logger.d(
                    TAG, "playerState transform " +
                            "origin:${Integer.toHexString(state)},after:${Integer.toHexString(newState)}"
                )
            }
            12292, 12293,
            12294 -> {
                controlView?.visibility = View.GONE
                loadingView?.visibility = View.GONE
                retryView?.visibility = View.GONE
            }
        }
        // Listeners receive the resolved state, so they never see 12291 itself.
        eventListener?.onEvent(newState)
        curPlayerState = newState
    }

    private fun createPlayer() {
        Logger.i(TAG, "create video player")
        videoPlayerHelper = SmallVideoPlayerHelper()
        videoPlayerHelper?.initPlayer(context, playerCallback)
        // The display mode is applied after prepare, using the value read from XML or set earlier.
        videoPlayerHelper?.prepare()

        videoPlayerHelper?.protocolHolder?.protocol?.setDisplayMode(playMode)
        val textureView = videoPlayerHelper?.textureView
        if (textureView == null) {
            Logger.e(TAG, "install Player: view is null")
            return
        }
        // Index 0 places the video below every inflated overlay. The values -1 and -1 are
        // MATCH_PARENT for width and height.
        addView(textureView, 0, RelativeLayout.LayoutParams(-1, -1))
    }

    override fun onStateChanged(source: LifecycleOwner?, event: Lifecycle.Event?) {
        if (context is LifecycleOwner) {
            val lifecycle = (context as LifecycleOwner).lifecycle
            // Once the owner is destroyed, the observer removes itself and returns without
            // recording the event.
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                (context as LifecycleOwner).lifecycle.removeObserver(this)
                return
            }
        }
        Logger.i(TAG, "onStateChanged:${event?.name}")
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                eventListener?.onEvent(12297)
                // Resumes only if the last ON_PAUSE found the player playing. This calls the
                // helper directly, so curPlayerState and the overlays are left unchanged.
                if (resume) {
                    resume = false
                    videoPlayerHelper?.resume()
                }
            }
            Lifecycle.Event.ON_PAUSE -> {
                eventListener?.onEvent(12296)
                if (videoPlayerHelper?.isPlaying == true) {
                    resume = true
                }
                // The flag is set before pausing, because isPlaying would read false afterwards.
                videoPlayerHelper?.pause()
            }
            else -> {}
        }
        lifeOwnerState = event
    }

    /**
     * Set on ON_PAUSE when playback was running and consumed on the next ON_RESUME. It is separate
     * from the public resume() method.
     */
    private var resume = false
}
