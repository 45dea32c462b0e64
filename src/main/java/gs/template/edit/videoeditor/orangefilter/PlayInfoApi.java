package gs.template.edit.videoeditor.orangefilter;

import gs.template.common.network.http.respon.HttpResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The play (effect video) information of the gateway server by play id.
 */
public interface PlayInfoApi {
    @GET("/play/getPlayInfo")
    Call<HttpResponse<PlayInfoView>> getPlayInfo(@Query("playId") String playId);
}
