/*
 * Supplies the base repository with the material environment host and the MaterialResourceApi
 * interface class, and forwards font lookups to the API instance the base class provides.
 */
package gs.template.list.materialresources.net

import gs.template.common.network.http.respon.HttpResponse
import gs.template.common.network.metrics.BaseDataRepository
import gs.template.common.network.metrics.EnvHost
import gs.template.common.network.metrics.UriProvider
import gs.template.list.materialresources.MaterialResourceApi
import retrofit2.Call

object MaterialResourceRepository : BaseDataRepository<MaterialResourceApi>() {

    override fun getEnvHost(): EnvHost {
        return UriProvider.MATERIAL_ENV
    }

    override fun getType(): Class<MaterialResourceApi> {
        return MaterialResourceApi::class.java
    }

    /**
     * Passes the id string through unchanged and returns the Call without running it, so the
     * caller must execute or enqueue it.
     */
    fun getFontUrlByIds(fontIds: String): Call<HttpResponse<GetFontByNameRsp>> {
        return api.getFontUrlByIds(fontIds)
    }
}
