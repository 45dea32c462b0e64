/*
 * Builds the network call that fetches one material's details by its id. The constructor stores
 * the id, and createCall sends it to the material API. Country, app version name and system
 * language are read from HttpParamHelper when the call is created.
 */
package gs.template.list.edit.net;

import gs.template.common.network.http.respon.HttpResponse;
import gs.template.edit.videoeditor.pojo.MaterialItem;
import gs.template.list.network.BaseListApi;
import gs.template.util.http.HttpParamHelper;

import retrofit2.Call;

/**
 * 功能：获取素材详情
 **/
public class MaterialItemRequest extends BaseListApi<MaterialItem> {

    private String mId;
    private String categoryType;

    public MaterialItemRequest(String materialId, String categoryType) {
        this.mId = materialId;
        this.categoryType = categoryType;
    }

    @Override
    public Call<HttpResponse<MaterialItem>> createCall() {

        return getMaterialApi().getBiuMaterialConfViewByBiIdForMj(
                "BIUGOLITE",
                mId,
                HttpParamHelper.getCountry(),
                HttpParamHelper.getVersionName(),
                HttpParamHelper.getSysLanguage()
        );
    }

}
