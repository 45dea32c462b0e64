package gs.template.list.music.repo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

/**
 * Favourites (collect / uncollect, paged list) and the tracks' beat configs; beat configs loaded once are kept by
 * track id.
 */
class BeatConfigRepository private constructor() {

    private val beatConfigs = ConcurrentHashMap<Long, MusicBeatConfig>()

    /**
     * @param action 1 = add to the favourites, 0 = remove
     */
    fun collectMusic(musicId: Long, action: Int): Observable<MusicResult<MusicResult.CollectResult>> =
            MusicStoreRepository.api.collectMusic(musicId, action)

    fun getFavoriteList(cursor: String, key: String, count: Int): Observable<MusicResult<MusicResult.FavoritePage>> =
            MusicStoreRepository.api.getFavoriteList(cursor, key, count)

    fun getCachedBeatConfig(musicId: Long): MusicBeatConfig? = beatConfigs[musicId]

    /**
     * Fetches the beat config at path (kept for later) and delivers it on the main thread.
     */
    fun loadBeatConfig(musicId: Long, path: String): Observable<MusicBeatConfig> =
            MusicStoreRepository.api.getBeatConfig(path)
                    .doOnNext { beatConfigs[musicId] = it }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    companion object {
        private val instance = BeatConfigRepository()

        @JvmStatic
        fun getInstance(): BeatConfigRepository = instance
    }
}
