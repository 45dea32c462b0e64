/*
 * Hosts a local music picker for a calling screen. launch starts it for a result with a clip
 * length in seconds and a source path, and onCreate reads both back, shows
 * LocalMusicSelectFragment and subscribes to Sly messages. A clip response event opens a
 * MusicClipCompoent dialog, which is given this activity and the shorter of the clip length and
 * the track length. onMusicActionDone sends the music, start time and duration back with
 * RESULT_OK. The Sly subscription and the ImmersionBar set up in onCreate are released in
 * onDestroy.
 */
package gs.template.list.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.gyf.barlibrary.ImmersionBar
import gs.template.edit.videoeditor.component.BaseActivity
import gs.template.edit.videoeditor.component.BaseFragment
import gs.template.list.R
import gs.template.list.music.MusicManager
import gs.template.list.music.data.OnMusicActionListener
import gs.template.list.music.event.IMusicStoreClient_onMusicClipResponse_EventArgs
import gs.template.list.music.repo.MusicStoreInfoData
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger

class UploadMusicActivity : BaseActivity(), OnMusicActionListener, OnUploadViewListener {

    var mImmersionBar: ImmersionBar? = null

    private lateinit var mLocalFragment: BaseFragment
    /**
     * Clip length in seconds. It stays 20 unless the launch intent carries record_duration.
     */
    private var mVideoClipDuration: Int = 20

    private var frompath: String = ""

    companion object {
        /**
         * @param requestCode The requestCode is used to [Activity.onActivityResult]
         * @param minClipDuration The length of the music selection,
         *                          which is also the length of the music cut.
         *                          In seconds(s)
         */
        fun launch(context: Activity, requestCode: Int,
                   minClipDuration: Int, frompath : String) {

            val intent = Intent(context, UploadMusicActivity::class.java)
            // These extra keys must match the ones onCreate reads, or the defaults are used
            // instead.
            intent.putExtra("record_duration", minClipDuration)
            intent.putExtra("music_from_path",frompath)
            context?.startActivityForResult(
                    intent,
                    requestCode
            )
        }
    }

    fun getVideoDuring(): Int {
        return mVideoClipDuration
    }

    private fun initStatusbar(){
        mImmersionBar = ImmersionBar.with(this)
        mImmersionBar?.statusBarDarkFont(true)
        mImmersionBar?.fitsSystemWindows(true)
        mImmersionBar?.flymeOSStatusBarFontColor(R.color.color_666)
        mImmersionBar?.statusBarColor(R.color.white)
        // Below API 23 this call replaces the white status bar color set just above with a
        // half-transparent one.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            mImmersionBar?.statusBarColor(R.color.color_status_bar_half_transparent)
        }
        mImmersionBar?.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_music)
        initStatusbar()
        val intent = this.intent
        mVideoClipDuration = intent.getIntExtra("record_duration", 20)
        frompath = intent.getStringExtra("music_from_path")
        mLocalFragment = LocalMusicSelectFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.upload_music_container, mLocalFragment).commitAllowingStateLoss()
        // Subscribing lets the generated binder deliver onMusicClipResponse. onDestroy
        // unsubscribes, so no events reach a destroyed activity.
        Sly.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
        if(mImmersionBar != null){
            mImmersionBar?.destroy()
        }
    }

    override fun onBackPressed() {
        // While the local fragment is added, a second press within isFastDoubleClick's window is
        // ignored, so one double press closes the screen once.
        if (mLocalFragment.isAdded) {
            if (!MusicManager.Helper.isFastDoubleClick()) {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onClickUpload() {
    }

    override fun onMusicActionClose(music: MusicStoreInfoData?, musicDuration: Int) {
    }

    override fun onMusicActionDone(music: MusicStoreInfoData?, musicStartTime: Int, musicDuartion: Int, tabId: Int) {
        val resultIntent = Intent()
        // The result intent names an explicit target class, so it also carries that component
        // along with the extras.
        resultIntent.setClassName(this, "com.bi.minivideo.main.camera.record.RecordActivity")
        music?.apply { resultIntent.putExtra("music_info", music as Parcelable) }
        // A negative start time or duration leaves that extra out of the result, so the receiver
        // sees it as missing.
        if (musicStartTime >= 0) {
            resultIntent.putExtra("music_start_time", musicStartTime)
        }
        if (musicDuartion >= 0) {
            resultIntent.putExtra("music_record_duration", musicDuartion)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    @MessageBinding
    fun onMusicClipResponse(args: IMusicStoreClient_onMusicClipResponse_EventArgs) {
        // Responses that arrive inside the fast double-click window are dropped, so a burst of
        // events opens at most one dialog.
        if (MusicManager.Helper.isFastDoubleClick()) {
            return
        }
        val data = args.getMusicInfo()
        if (data != null && !data.musicPath.isNullOrEmpty()) {
            // Checking the fragment tag stops a second clip dialog from stacking on one that is
            // already showing.
            if (supportFragmentManager.findFragmentByTag("MusicClipCompoent") == null) {
                // musicDuration is in milliseconds and is cut down to whole seconds. For example,
                // a clip length of 20 and a 15000 ms track give a 15 second clip.
                MusicClipCompoent.newInstance(data,
                        Math.min(mVideoClipDuration, data.musicDuration / 1000),
                        this,
                        true, 0)
                        .show(supportFragmentManager, "MusicClipCompoent")
            }
            Logger.i("BaseActivity", "onMusicClipResponse path:%s", data.musicPath)
        }
    }
}
