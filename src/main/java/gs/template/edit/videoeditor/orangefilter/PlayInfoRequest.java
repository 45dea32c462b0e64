/*
 * Request holder that fetches a PlayInfoView for one play id. It builds the Retrofit call from an
 * API proxy that is created through HttpMasterV3 on first use and reused by that instance.
 */
package gs.template.edit.videoeditor.orangefilter;

import gs.template.common.network.http.HttpDataRequestHolder;
import gs.template.common.network.http.HttpMasterV3;
import gs.template.common.network.http.respon.HttpResponse;

import retrofit2.Call;

public class PlayInfoRequest extends HttpDataRequestHolder.HttpDataRequest<PlayInfoView> {
    private String playId;
    private PlayInfoApi api;

    public PlayInfoRequest(String playId) {
        this.playId = playId;
    }

    private PlayInfoApi getApi() {
        if (api == null) {
            api = HttpMasterV3.INSTANCE.createApi(PlayInfoApi.class);
        }
        return api;
    }

    /**
     * Each call builds a new Call for the same playId.
     */
    @Override
    public Call<HttpResponse<PlayInfoView>> createCall() {
        return getApi().getPlayInfo(playId);
    }

    @Override
    public void release() {

    }
}
