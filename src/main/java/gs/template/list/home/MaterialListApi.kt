package gs.template.list.home

import gs.template.list.home.databean.MaterialListScore
import gs.template.list.home.databean.MaterialTabData
import gs.template.util.http.HttpResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The home page's template server calls: the category tabs and a page of one category's templates. */
interface MaterialListApi {
    /** The category tabs (of the app channel [channel], null = all) and the first page of the default tab. */
    @GET("biugo-material/getMaterialTabView")
    fun getMaterialTabView(@Query("channel") channel: String?): Observable<HttpResult<MaterialTabData>>

    /** Page [page] (from 1) of [pageNum] templates of category [type]; a non-empty cursor continues after it. */
    @GET("biugo-material/getMaterialListV2")
    fun getMaterialList(
        @Query("page") page: Int,
        @Query("pageNum") pageNum: Int,
        @Query("type") type: String,
        @Query("cursor") cursor: String
    ): Observable<MaterialListScore>
}
