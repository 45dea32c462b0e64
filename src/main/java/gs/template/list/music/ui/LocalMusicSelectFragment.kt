/*
 * Shows the local music list in a RecyclerView and lets the user toggle playback of an item or
 * upload a chosen track. The list is loaded once after the view is created and replaced whenever a
 * LocalMusicListEvent arrives. Play-state events and local toggles both update the adapter and
 * push the item's state to the music store service. Uploads run on the io scheduler and share
 * their subscriptions, progress dialog and results with the helper consumer classes through the
 * internal progressDialog and uploadDisposals fields. The Sly subscription made in onCreateView is
 * paired with the unsubscribe in onDestroyView.
 */
package gs.template.list.music.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import gs.template.edit.videoeditor.component.BaseLinkFragment
import gs.template.list.R
import gs.template.list.music.data.IMusicStoreClient
import gs.template.list.music.event.LocalMusicListEvent
import gs.template.list.music.event.MusicInfoStateEvent
import gs.template.list.music.event.MusicPlayStateEvent
import gs.template.list.music.repo.MusicStoreInfoData
import gs.template.list.music.service.IMusicStoreCore
import gs.template.util.log.MLog
import gs.template.list.music.repo.MusicUploadRepository
import gs.template.util.widget.progress.BiugoProgressDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger

/**
 * 本地音乐列表Fragment
 */
class LocalMusicSelectFragment : BaseLinkFragment(), OnClickMusicListener {

    companion object {
        const val TAG = "LocalMusicSelectFragment"

        @JvmStatic
        fun newInstance(): LocalMusicSelectFragment {
            return LocalMusicSelectFragment()
        }
    }

    /**
     * The adapter reports play toggles and upload clicks back to this fragment as its
     * OnClickMusicListener.
     */
    private val adapter = LocalSelectMusicAdapter().apply { setListener(this@LocalMusicSelectFragment) }
    internal var progressDialog: BiugoProgressDialog? = null

    private  lateinit var mRecyclerView: RecyclerView ;
    /**
     * Holds every in-flight upload subscription; in RxJava a disposed CompositeDisposable disposes
     * anything added later right away, so DisposableAddConsumer swaps in a new one after a cancel.
     */
    internal var uploadDisposals: CompositeDisposable = CompositeDisposable()

    private var statisticFrom = 2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_local_select_music, container, false)
        initView(view)
        // Registers the @MessageBinding handlers below; paired with Sly.unSubscribe in
        // onDestroyView.
        Sly.subscribe(this)
        return view
    }

    private fun initView(view: View) {
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context)

        val mLeftView = view.findViewById<View>(R.id.left_bar)
        mLeftView.setOnClickListener {
                activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Sly.unSubscribe(this)
        // clear() disposes the running uploads but leaves the container usable, unlike the
        // dispose() called by the dialog's cancel button.
        uploadDisposals.clear()
        adapter.stopPlay()
    }

    override fun onPause() {
        super.onPause()
        // Playback is only paused here; it is stopped when the view is destroyed.
        adapter.pausePlay()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loaded here rather than in onCreateView because showData may pass the fragment's view to
        // showEmptyView, and that view is set only after onCreateView returns.
        loadLocalMusicList()
    }

    private fun loadLocalMusicList() {
        // The !! throws if no IMusicStoreCore service is registered with Axis.
        val musicList = Axis.getService(IMusicStoreCore::class.java)!!.getLocalMusicList(2000, Long.MAX_VALUE, true)
        showData(musicList)
    }

    private fun showData(musicList: List<MusicStoreInfoData>?) {
        clearMusicList()
        adapter.resetItems(musicList)
        // The empty view depends on the adapter's count after the reset rather than on musicList,
        // so a null list and an empty list are handled alike.
        val itemCount = adapter.itemCount
        if (itemCount == 0) {
            showEmptyView(view, R.drawable.bg_null_music, getString(R.string.music_local_no_data))
        }
    }

    /**
     * 本地音乐数据刷新
     */
    @MessageBinding
    fun onRequestLocalMusicList(args: LocalMusicListEvent) {
        //加载数据完毕
        showData(args.musicList)
    }

    /**
     * 歌曲对应数据状态改变广播
     */
    @MessageBinding
    fun refreshMusicInfoState(args: MusicInfoStateEvent) {
        Logger.d(TAG, "refreshMusicInfoState args:%s", args)
    }

    /**
     * 歌曲播放状态改变广播
     */
    @MessageBinding
    fun resetMusicPlayState(busEventArgs: MusicPlayStateEvent) {
        val musicId = busEventArgs.musicId
        val playState = busEventArgs.playState
        MLog.info(TAG, "resetMusicState... musicId[$musicId], playState[$playState]")

        // The adapter is updated first, and the store's cached and local copies receive the item's
        // state only if the id is still in the list.
        adapter.playItem(musicId, playState)

        val adapterItem = adapter.findItemBy(musicId)
        if (adapterItem != null) {
            Axis.getService(IMusicStoreCore::class.java)!!.updateCacheMusicInfoPlayState(adapterItem)
            Axis.getService(IMusicStoreCore::class.java)!!.updateLocalMusicInfoPlayState(adapterItem)
        }
    }

    override fun onTogglePlay(musicId: Long, oldPlayState: IMusicStoreClient.PlayState) {
        val item = adapter.findItemBy(musicId)
        if (item != null) {
            // Only PLAY maps to STOP; any other old state, for example STOP, maps to PLAY.
            val newPlayState = if (oldPlayState == IMusicStoreClient.PlayState.PLAY) IMusicStoreClient.PlayState.STOP else IMusicStoreClient.PlayState.PLAY
            // The item is changed before the store calls below so that they receive the new state.
            item.playState = newPlayState
            adapter.updateSelected(musicId) //更新选中数据
            adapter.playItem(musicId, newPlayState)
            Axis.getService(IMusicStoreCore::class.java)!!
                    .playMusic(item.musicPath, newPlayState == IMusicStoreClient.PlayState.PLAY)
            Axis.getService(IMusicStoreCore::class.java)!!.updateCacheMusicInfoPlayState(item)
            Axis.getService(IMusicStoreCore::class.java)!!.updateLocalMusicInfoPlayState(item)

            // This fragment receives the event as well, through refreshMusicInfoState, which only
            // logs it.
            Sly.postMessage(MusicInfoStateEvent(false)) //还得发个广播
        } else {
            Logger.i(TAG, "playMusicItem get music null by id:%d", musicId)
        }
    }

    /**
     * 点击上传按钮
     */
    override fun onUploadClick(music: MusicStoreInfoData) {
        // When the check fails, it returns before the progress dialog is shown.
        if (!isUploadAllowed()) return
        uploadMusicFile(music)
    }

    /**
     * 弹出上传进度对话框
     */
    @SuppressLint("CheckResult")
    private fun uploadMusicFile(data: MusicStoreInfoData) {
        // The dialog is shown before subscribing, so its cancel button can dispose the upload once
        // doOnSubscribe has added it to uploadDisposals.
        showUploadingProgress()
        // Results and errors are delivered on the main thread because both consumers touch the
        // dialog and the activity.
        MusicUploadRepository.uploadMusic(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(DisposableAddConsumer(this)).subscribe(UploadResultConsumer(this), UploadErrorConsumer(this))
    }

    private fun showUploadingProgress() {
        // The dialog is created once and reused; its cancel listener disposes the whole container,
        // which is why DisposableAddConsumer has to recreate it.
        if (progressDialog == null) {
            progressDialog = BiugoProgressDialog(activity)
            progressDialog!!.setOnCancelClickListener(View.OnClickListener {
                uploadDisposals.dispose()
                hideUploadingProgress()
            })
        }
        progressDialog!!.setMessage(R.string.str_app_try_loading)
        // Reset on each show because a reused dialog may still show 100 from an earlier successful
        // upload.
        progressDialog!!.setProgress(0)
        progressDialog!!.show()
    }

    internal fun hideUploadingProgress() {
        progressDialog?.dismiss()
    }

}
