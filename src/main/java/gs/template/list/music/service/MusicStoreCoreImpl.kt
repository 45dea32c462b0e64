/*
 * Runs the music store's work on the main thread: scans the device's songs, plays previews,
 * downloads tracks, requests server pages and caches the home page. Results come back as Sly
 * events, not as return values. trackStates keeps each track's play and download state by id, so
 * lists rebuilt from new server objects get their states back through updateMusicInfoState.
 * lastNav and lastHome collect this session's answers, and savaCacheMusicAndNavReqData merges them
 * with the file cache that hasCacheReqData loads.
 */
package gs.template.list.music.service

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.google.gson.Gson
import gs.template.list.music.data.IMusicStoreClient
import gs.template.list.music.event.DownloadStateEvent
import gs.template.list.music.event.IMusicStoreClient_onMusicClipResponse_EventArgs
import gs.template.list.music.event.IMusicStoreClient_resetMusicPlayState_EventArgs
import gs.template.list.music.event.LocalMusicListEvent
import gs.template.list.music.event.MusicClipEvent
import gs.template.list.music.event.MusicPlayStateEvent
import gs.template.list.music.event.MusicPrepareEvent
import gs.template.list.music.event.MusicStoreInfoErrorEvent
import gs.template.list.music.event.MusicStoreInfoResponse
import gs.template.list.music.event.MusicStoreNavResponse
import gs.template.list.music.repo.BeatConfigRepository
import gs.template.list.music.repo.MusicStoreInfoData
import gs.template.list.music.repo.MusicStoreNavInfo
import gs.template.list.music.repo.MusicStoreRepository
import gs.template.list.music.util.CacheFileResolver
import gs.template.util.BasicConfig
import gs.template.util.http.download.DownloadMgr
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import java.io.File
import java.util.concurrent.Executors

/**
 * The music store core: server pages and types (answers as Sly events), downloads into the store's cache folder, the
 * preview player (android.media.MediaPlayer), the device's songs (MediaStore) and the states of the tracks the lists
 * show. Runs on the main thread; server calls, downloads and scans run in the background and answer on it.
 */
@ServiceRegister(serviceInterface = IMusicStoreCore::class)
class MusicStoreCoreImpl : IMusicStoreCore, AxisLifecycle {

    /**
     * A copy of one track's state, kept apart from any list object so that it outlives the list it
     * came from.
     */
    private class TrackState(var playState: IMusicStoreClient.PlayState, var state: IMusicStoreClient.DownLoadState,
                             var progress: Int, var musicPath: String?)

    /**
     * Written to and read from home_cache.json with Gson; either list may be null.
     */
    private class HomeCache(val nav: List<MusicStoreNavInfo>?, val home: List<MusicStoreInfoData>?)

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by track id; entries are created on the first state update and never removed.
     */
    private val trackStates = HashMap<Long, TrackState>()
    /**
     * This same instance is returned by getLocalMusicList and sent in LocalMusicListEvent, and it
     * is refilled in place, so holders see each new scan.
     */
    private val localMusicList = ArrayList<MusicStoreInfoData>()
    /**
     * Set before the scan finishes, so a call made during the first scan starts no second scan and
     * gets the still empty list.
     */
    private var localScanned = false
    private var player: MediaPlayer? = null
    private var enableAutoPlay = false
    /**
     * The last key sent by requestMusicInfoDataNew; a null key is kept as "".
     */
    private var searchKey = ""
    private var lastNav: List<MusicStoreNavInfo>? = null
    private var lastHome: List<MusicStoreInfoData>? = null
    /**
     * Loaded from the file by hasCacheReqData and replaced by savaCacheMusicAndNavReqData.
     */
    private var homeCache: HomeCache? = null

    /**
     * Subscribing is what lets onMusicClip receive MusicClipEvent.
     */
    override fun init() {
        Sly.subscribe(this)
    }

    /**
     * Returns at once: with refresh, or on the first call, the result arrives later. Example: the
     * first call for 30000..600000 ms returns the empty list, and a LocalMusicListEvent follows
     * once the scan ends.
     */
    override fun getLocalMusicList(minDuration: Long, maxDuration: Long, refresh: Boolean): MutableList<MusicStoreInfoData> {
        if (refresh || !localScanned) {
            localScanned = true
            scanner.execute {
                val found = queryDeviceSongs(minDuration, maxDuration)
                mainHandler.post {
                    // The list is refilled on the main thread, where it is also read, never on the
                    // scanner thread.
                    localMusicList.clear()
                    localMusicList.addAll(found)
                    Sly.postMessage(LocalMusicListEvent(localMusicList))
                }
            }
        }
        return localMusicList
    }

    override fun getLocalMusicList(minDuration: Long, maxDuration: Long): MutableList<MusicStoreInfoData> =
            getLocalMusicList(minDuration, maxDuration, false)

    /**
     * The device's songs of that length, newest first; those in the app's own folder are the user's recordings.
     */
    private fun queryDeviceSongs(minDuration: Long, maxDuration: Long): List<MusicStoreInfoData> {
        val songs = ArrayList<MusicStoreInfoData>()
        val context = BasicConfig.getInstance().appContext ?: return songs
        // The trailing separator stops a sibling folder whose name starts with the root's name
        // from counting as the user's folder.
        val userFolder = BasicConfig.getInstance().rootDir + File.separator
        try {
            // Both duration bounds are inclusive. The cursor indices 0 to 4 below follow the order
            // of this projection.
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION),
                    "${MediaStore.Audio.Media.DURATION} >= ? AND ${MediaStore.Audio.Media.DURATION} <= ?",
                    arrayOf(minDuration.toString(), maxDuration.toString()),
                    "${MediaStore.Audio.Media.DATE_ADDED} DESC")?.use { c ->
                while (c.moveToNext()) {
                    songs.add(MusicStoreInfoData().apply {
                        id = c.getLong(0)
                        name = c.getString(1)
                        singer = c.getString(2)
                        authorName = singer
                        musicPath = c.getString(3)
                        musicDuration = c.getLong(4).toInt()
                        // A device song already has its file, so it is marked as downloaded and
                        // playMusic can use musicPath directly.
                        state = IMusicStoreClient.DownLoadState.FINISH
                        isFromLocal = true
                        // A song with a null path is not counted as a recording.
                        isUserRecord = musicPath?.startsWith(userFolder) == true
                    })
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "query local music", e)
        }
        return songs
    }

    /**
     * Puts the recordings first, with no check for duplicates; the next scan clears the list, so
     * it keeps only the recordings the query finds.
     */
    override fun addUserTalkSongMusicToList(list: List<MusicStoreInfoData>) {
        list.forEach { it.isUserRecord = true }
        localMusicList.addAll(0, list)
    }

    override fun playMusic(path: String?, play: Boolean) {
        // Any current preview is always released first, so at most one player exists, and a call
        // with !play or an empty path only stops.
        stopMusic()
        if (!play || path.isNullOrEmpty()) {
            return
        }
        val mediaPlayer = MediaPlayer()
        // The field is set before setDataSource, so when that call fails, onPlayEnd can release
        // this player through stopMusic.
        player = mediaPlayer
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.setOnPreparedListener {
                it.start()
                Sly.postMessage(MusicPrepareEvent(1))
            }
            mediaPlayer.setOnCompletionListener { onPlayEnd() }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and onPlayEnd runs once.
            mediaPlayer.setOnErrorListener { _, what, extra ->
                Logger.e(TAG, "play $path error $what $extra")
                onPlayEnd()
                true
            }
            // Preparation runs asynchronously; playback and MusicPrepareEvent(1) come from the
            // prepared listener.
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Logger.e(TAG, "play $path", e)
            onPlayEnd()
        }
    }

    /**
     * Releases the player and posts both play state events with 0 and NORMAL.
     */
    private fun onPlayEnd() {
        stopMusic()
        Sly.postMessage(MusicPlayStateEvent(0, IMusicStoreClient.PlayState.NORMAL))
        Sly.postMessage(IMusicStoreClient_resetMusicPlayState_EventArgs(0, IMusicStoreClient.PlayState.NORMAL))
    }

    override fun stopMusic() {
        player?.let {
            // The field is cleared before stop and release, so the player is never reachable after
            // it is released.
            player = null
            try {
                // stop throws IllegalStateException while preparation is still running; release
                // below still runs in that case.
                it.stop()
            } catch (e: IllegalStateException) {
                // not started yet
            }
            it.release()
        }
    }

    override fun startDownloadMusic(music: MusicStoreInfoData, autoPlay: Boolean) {
        // A track without musicUrl posts no event and is left unchanged.
        val url = music.musicUrl ?: return
        val path: String
        try {
            // The file name is the id, an underscore and the url's last path segment; for id 42
            // and a url ending in /song.mp3 this gives 42_song.mp3 in the musicstore cache folder.
            path = CacheFileResolver.getCacheFilePath("musicstore", music.id.toString() + "_" + Uri.parse(url).lastPathSegment)
        } catch (e: Exception) {
            Logger.e(TAG, "download ${music.id}", e)
            onDownloadState(music, IMusicStoreClient.DownLoadState.ERROR, 0)
            return
        }
        DownloadMgr.getIns().downloadWithProgress(url, path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ info ->
                    if (info.mIsDone) {
                        // musicPath is set before onDownloadState, so both the cached TrackState
                        // and the posted event carry the file.
                        music.musicPath = info.mFile.absolutePath
                        onDownloadState(music, IMusicStoreClient.DownLoadState.FINISH, 100)
                        // Playback needs both this call's autoPlay and the setting from
                        // setEnableAutoPlayAfterDownloaded.
                        if (autoPlay && enableAutoPlay) {
                            playMusic(music.musicPath, true)
                        }
                    } else {
                        onDownloadState(music, IMusicStoreClient.DownLoadState.DOWNLOADING, info.mProgress)
                    }
                }, { e ->
                    Logger.e(TAG, "download ${music.id}", e)
                    onDownloadState(music, IMusicStoreClient.DownLoadState.ERROR, 0)
                })
    }

    /**
     * Changes the caller's object, mirrors it into trackStates and posts that same object, so
     * lists that hold it see the new state.
     */
    private fun onDownloadState(music: MusicStoreInfoData, state: IMusicStoreClient.DownLoadState, progress: Int) {
        music.state = state
        music.musicProgress = progress
        updateCacheMusicInfoState(music)
        Sly.postMessage(DownloadStateEvent(music))
    }

    /**
     * The first call for an id seeds the entry from the track's current fields; later calls return
     * the same entry.
     */
    private fun stateOf(music: MusicStoreInfoData): TrackState =
            trackStates.getOrPut(music.id) { TrackState(music.playState, music.state, music.musicProgress, music.musicPath) }

    override fun updateCacheMusicInfoPlayState(music: MusicStoreInfoData) {
        stateOf(music).playState = music.playState
    }

    override fun updateLocalMusicInfoPlayState(music: MusicStoreInfoData) {
        // Only the first local song with that id is changed; nothing happens if none has it.
        localMusicList.firstOrNull { it.id == music.id }?.playState = music.playState
    }

    override fun updateCacheMusicInfoState(music: MusicStoreInfoData) {
        stateOf(music).apply {
            playState = music.playState
            state = music.state
            progress = music.musicProgress
            musicPath = music.musicPath
        }
    }

    /**
     * Only tracks with a stored entry are changed, and the stored values override the server's; a
     * null list is skipped.
     */
    override fun updateMusicInfoState(list: List<MusicStoreInfoData>?) {
        list?.forEach { music ->
            trackStates[music.id]?.let {
                music.playState = it.playState
                music.state = it.state
                music.musicProgress = it.progress
                music.musicPath = it.musicPath
            }
        }
    }

    override fun requestNavDataNew() {
        // A failure is only logged, so no event follows.
        MusicStoreRepository.api.getNavList()
                .map { it.data.list }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    lastNav = it
                    Sly.postMessage(MusicStoreNavResponse(it))
                }, { Logger.e(TAG, "requestNavDataNew", it) })
    }

    override fun requestMusicInfoDataNew(typeId: Int, cursor: String?, searchKey: String?) {
        // The key is stored before the request, so it is kept even when the request fails.
        this.searchKey = searchKey ?: ""
        MusicStoreRepository.api.getMusicList(typeId, cursor ?: "", this.searchKey, PAGE_SIZE)
                .map { it.data }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    val list = page.list ?: ArrayList()
                    // States are restored on the new server objects before any list receives them.
                    updateMusicInfoState(list)
                    // Only the first unfiltered page of type 0 counts as the home page to cache; a
                    // null cursor and "" are treated alike.
                    if (typeId == 0 && cursor.isNullOrEmpty() && searchKey.isNullOrEmpty()) {
                        lastHome = list
                    }
                    Sly.postMessage(MusicStoreInfoResponse(typeId, list, page.isEnd, page.nextCursor ?: ""))
                }, {
                    Logger.e(TAG, "requestMusicInfoDataNew $typeId", it)
                    // The failure event carries typeId, so only the list of that type reacts.
                    Sly.postMessage(MusicStoreInfoErrorEvent(typeId))
                })
    }

    private fun homeCacheFile(): File = File(CacheFileResolver.getCacheFilePath("musicstore", "home_cache.json"))

    /**
     * The file is read only while nothing is held; a missing or unreadable file leaves null, so
     * the next call tries again. True only when both lists were read.
     */
    override fun hasCacheReqData(): Boolean {
        if (homeCache == null) {
            homeCache = try {
                homeCacheFile().takeIf { it.exists() }?.let { Gson().fromJson(it.readText(), HomeCache::class.java) }
            } catch (e: Exception) {
                Logger.e(TAG, "read music cache", e)
                null
            }
        }
        return homeCache?.nav != null && homeCache?.home != null
    }

    /**
     * Returns a copy, empty when nothing has been loaded, so callers can change it freely.
     */
    override fun getCacheNavReqData(): List<MusicStoreNavInfo> = ArrayList(homeCache?.nav ?: emptyList())

    override fun getCacheHomeMusicReqData(): List<MusicStoreInfoData> = ArrayList(homeCache?.home ?: emptyList())

    override fun savaCacheMusicAndNavReqData() {
        // Each part prefers this session's answer and falls back to the older cache. Example: with
        // new types but a failed home request, the new types are stored with the old home page.
        val cache = HomeCache(lastNav ?: homeCache?.nav, lastHome ?: homeCache?.home)
        homeCache = cache
        try {
            // The file is overwritten; if writing fails, the memory copy above is still updated.
            homeCacheFile().writeText(Gson().toJson(cache))
        } catch (e: Exception) {
            Logger.e(TAG, "save music cache", e)
        }
    }

    override fun setEnableAutoPlayAfterDownloaded(enable: Boolean) {
        enableAutoPlay = enable
    }

    override fun isNeedRealClip(): Boolean = true

    override fun checkBeatConfig(music: MusicStoreInfoData) {
        val path = music.beatConfigPath
        // Loads only for tracks with a config path and no cached config for their id; errors are
        // only logged.
        if (!path.isNullOrEmpty() && BeatConfigRepository.getInstance().getCachedBeatConfig(music.id) == null) {
            BeatConfigRepository.getInstance().loadBeatConfig(music.id, path)
                    .subscribe({}, { Logger.e(TAG, "beat config ${music.id}", it) })
        }
    }

    /**
     * The retriever is released in every case; a missing duration or any failure, including a null
     * path, gives 0.
     */
    override fun getDuration(path: String?): Int {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toInt() ?: 0
        } catch (e: Exception) {
            Logger.e(TAG, "duration of $path", e)
            0
        } finally {
            retriever.release()
        }
    }

    override fun getMusicStoreSearchKey(): String = searchKey

    /**
     * A list wants to clip a track: the track's beat config is asked for and the host screen is told to clip.
     */
    @MessageBinding
    fun onMusicClip(event: MusicClipEvent) {
        // The beat config load only starts here and is not waited for before the response is
        // posted.
        checkBeatConfig(event.music)
        Sly.postMessage(IMusicStoreClient_onMusicClipResponse_EventArgs(event.music))
    }

    companion object {
        private const val TAG = "MusicStoreCore"
        /**
         * Tracks asked for per page request.
         */
        private const val PAGE_SIZE = 20
        /**
         * One shared thread, so scans run one after another and their results are posted in the
         * order they finish.
         */
        private val scanner = Executors.newSingleThreadExecutor { r -> Thread(r, "LocalMusicScan") }
    }
}
