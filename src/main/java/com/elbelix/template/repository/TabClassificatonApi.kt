package com.elbelix.template.repository

import com.yy.biu.biz.main.home.repository.databean.MaterialListScore
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface TabClassificatonApi {

    /**
     * One page (from 1) of num materials of the category type, or the page after the cursor nextPage.
     */
    @GET("/biugo-material/getMaterialListV2")
    fun getMaterialListV2(@Query("channel") channel: String,
                          @Query("page") page: Int,
                          @Query("num") num: Int,
                          @Query("type") type: String,
                          @Query("isSelf") isSelf: Boolean,
                          @Query("isPurchase") isPurchase: Int,
                          @Query("outTime") outTime: Int,
                          @Query("nextPage") nextPage: String): Observable<MaterialListScore>
}
