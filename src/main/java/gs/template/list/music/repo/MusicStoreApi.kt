/*
 * Retrofit declarations for the music server. Each call returns an Observable of the parsed
 * response, and the relative paths resolve against the Retrofit base URL.
 */
package gs.template.list.music.repo

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The music store's server API (paths of the music server).
 */
interface MusicStoreApi {
    @GET("music/nav")
    fun getNavList(): Observable<MusicResult<MusicResult.NavList>>

    @GET("music/list")
    fun getMusicList(@Query("typeId") typeId: Int, @Query("cursor") cursor: String, @Query("key") key: String,
                     @Query("count") count: Int): Observable<MusicResult<MusicResult.MusicListPage>>

    @GET("music/collect")
    fun collectMusic(@Query("musicId") musicId: Long, @Query("action") action: Int): Observable<MusicResult<MusicResult.CollectResult>>

    @GET("music/favorites")
    fun getFavoriteList(@Query("cursor") cursor: String, @Query("key") key: String, @Query("count") count: Int)
            : Observable<MusicResult<MusicResult.FavoritePage>>

    @GET
    fun getBeatConfig(@Url url: String): Observable<MusicBeatConfig>
}
