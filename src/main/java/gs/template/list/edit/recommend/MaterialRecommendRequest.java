/*
 * Builds the call that fetches materials recommended for a given material. createCall picks one of
 * two material API endpoints by the material's type field and logs which one it requests. Both
 * endpoints also get country, version name and system language from HttpParamHelper.
 */
package gs.template.list.edit.recommend;

import gs.template.common.network.http.respon.HttpResponse;
import gs.template.edit.videoeditor.pojo.MaterialItem;
import gs.template.list.edit.net.MaterialRecommendListRsp;
import gs.template.list.network.BaseListApi;
import gs.template.util.StringUtil;
import gs.template.util.http.HttpParamHelper;

import retrofit2.Call;

import tv.athena.klog.api.Logger;

public class MaterialRecommendRequest extends BaseListApi<MaterialRecommendListRsp> {

    private MaterialItem material;

    public MaterialRecommendRequest(MaterialItem material) {
        this.material = material;
    }

    @Override
    public Call<HttpResponse<MaterialRecommendListRsp>> createCall() {

        // When StringUtil.isEmpty treats the type as empty, the older endpoint is used, keyed only
        // by category type and material id.
        if (StringUtil.isEmpty(material.type)) {
            Logger.i("ProGetMaterialRecommendList", "req /biugo-material/getRecommendList");
            return getMaterialApi().getRecommendList(
                    material.biCateType,
                    material.biId,
                    HttpParamHelper.getCountry(),
                    HttpParamHelper.getVersionName(),
                    HttpParamHelper.getSysLanguage());
        } else {
            //新接口带类型和小类
            Logger.i("ProGetMaterialRecommendList", "req /biugo-material/getRecommendListV2 type=" + material.type + " smallType=" + material.smallType);
            // The V2 endpoint sends the id, type and small type, plus a fixed count argument of
            // 30, before the shared parameters.
            return getMaterialApi().getRecommendListV2(
                    material.biId,
                    material.type,
                    material.smallType,
                    30,
                    HttpParamHelper.getCountry(),
                    HttpParamHelper.getVersionName(),
                    HttpParamHelper.getSysLanguage());
        }
    }
}
