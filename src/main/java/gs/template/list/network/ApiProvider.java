/*
 * Creates the MaterialApi client through HttpMasterV2 on the first call and returns that cached
 * instance on later calls.
 */
package gs.template.list.network;

import gs.template.common.network.http.HttpMasterV2;

public class ApiProvider {
    public static MaterialApi materialApi;

    public static MaterialApi getMaterialApi() {
        if (materialApi == null) {
            materialApi = HttpMasterV2.INSTANCE.createApi(MaterialApi.class);
        }
        return materialApi;
    }

}
