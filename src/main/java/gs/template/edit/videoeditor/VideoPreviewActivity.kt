/*
 * Shows a full-screen preview of the video whose path arrives in the launching intent. onCreate
 * finds the preview fragment in the layout, configures it and starts playback, then wires the back
 * button. The activity's resume, pause and destroy callbacks are passed on to that fragment. The
 * player and media callbacks only write log lines.
 */
package gs.template.edit.videoeditor

import android.os.Bundle
import android.widget.ImageView
import com.ycloud.api.common.MemoryMode
import com.ycloud.svplayer.MediaPlayer
import gs.template.edit.R
import gs.template.edit.videoeditor.callback.MediaCallback
import gs.template.edit.videoeditor.component.BaseActivity
import gs.template.util.log.MLog

class VideoPreviewActivity : BaseActivity(), MediaPlayer.OnErrorListener, MediaCallback {
    private lateinit var videoUrl: String
    private lateinit var previewFragment: VideoPreviewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_preview)
        findPreviewFragment(savedInstanceState)
        initData()
        initView()
    }

    private fun findPreviewFragment(savedInstanceState: Bundle?) {
        // The layout must hold a fragment with this tag, because a null result makes the non-null
        // cast throw.
        previewFragment = supportFragmentManager.findFragmentByTag("video_preview_fragment") as VideoPreviewFragment
        setFullScreen()
        // Keeps the pause icon drawn above the preview so it stays visible.
        findViewById<ImageView>(R.id.video_preview_pause)?.bringToFront()
    }

    private fun initData() {
        MemoryMode.useNormalMode()
        // The launching intent must carry VIDEO_URL, since the value is stored in a non-null
        // property.
        videoUrl = intent.getStringExtra(VIDEO_URL)
        // Path, callbacks and play mode are all set before start(), so playback begins fully
        // configured.
        previewFragment.setPreviewFlag(true)
        previewFragment.setVideoPath(videoUrl)
        previewFragment.setPlaybackFlag(false)
        previewFragment.setMediaCallback(this)
        previewFragment.setOnErrorListener(this)
        previewFragment.setPlayMode(1)
        previewFragment.start()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.video_preview_back)?.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        previewFragment.resume()
    }

    public override fun onPause() {
        super.onPause()
        previewFragment.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        previewFragment.onDestroy()
    }

    override fun onStartPlay() {
        MLog.w(TAG, "onStartPlay")
    }

    override fun onStopPlay() {
        MLog.w(TAG, "onStopPlay")
    }

    override fun onProgress(curTime: Long, duration: Long) {
    }

    override fun onPrepared() {
        MLog.w(TAG, "onPrepared")
    }

    /**
     * Only logs both error codes and returns false without acting on the error.
     */
    override fun onError(mp: MediaPlayer?, p1: Int, p2: Int): Boolean {
        MLog.w(TAG, "p1 = ${p1}, p2 = $p2")
        return false
    }

    override fun faceMeshAvatarLoaded() {
    }

    override fun onRenderStart() {
        MLog.w(TAG, "onRenderStart")
    }

    companion object {
        const val TAG = "VideoPreviewActivity"
        /**
         * Intent extra key that initData reads to get the path passed to the fragment.
         */
        const val VIDEO_URL = "video_url"
    }
}
