package gs.template.list.home.search

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The template search of the server: [count] results of [type] (all, material, user, video) after [cursor]. */
interface SearchApi {
    @GET("biugo-material/search")
    fun search(
        @Query("channel") channel: String,
        @Query("text") text: String,
        @Query("type") type: String,
        @Query("cursor") cursor: String,
        @Query("count") count: Int,
        @Query("from") from: String
    ): Observable<SearchResult>
}
