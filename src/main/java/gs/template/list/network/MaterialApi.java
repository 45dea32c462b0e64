/*
 * Declares Retrofit GET endpoints of the material service. Each returns an unexecuted Call that
 * wraps the payload in HttpResponse. Every parameter becomes a query-string entry, and Retrofit
 * leaves a null String argument out of the URL.
 */
package gs.template.list.network;

import gs.template.common.network.http.respon.HttpResponse;
import gs.template.edit.videoeditor.pojo.MaterialItem;
import gs.template.list.edit.net.MaterialRecommendListRsp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MaterialApi {

    /**
     * Takes a category type plus an id and decodes to the same response type as the V2 endpoint.
     */
    @GET("/biugo-material/getRecommendList")
    Call<HttpResponse<MaterialRecommendListRsp>> getRecommendList(
            @Query("biCateType") String biCateType,
            @Query("biId") String biId,
            @Query("country") String country,
            @Query("version") String version,
            @Query("language") String language);

    @GET("/biugo-material/getBiuMaterialConfViewByBiIdForMj")
    Call<HttpResponse<MaterialItem>> getBiuMaterialConfViewByBiIdForMj(
            @Query("channel") String channel,
            @Query("biId") String biId,
            @Query("country") String country,
            @Query("version") String version,
            @Query("language") String language);

    /**
     * Takes type, smallType and count instead of a category type; count is a primitive int, so it
     * is always sent.
     */
    @GET("/biugo-material/getRecommendListV2")
    Call<HttpResponse<MaterialRecommendListRsp>> getRecommendListV2(
            @Query("biId") String biId,
            @Query("type") String type,
            @Query("smallType") String smallType,
            @Query("count") int count,
            @Query("country") String country,
            @Query("version") String version,
            @Query("language") String language);

}
