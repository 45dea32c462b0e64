package gs.template.list.materialresources

import gs.template.common.network.http.respon.HttpResponse
import gs.template.list.materialresources.net.GetFontByNameRsp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Material resources of the material server: the download URLs of fonts by id.
 */
interface MaterialResourceApi {
    @GET("/biugo-material/getFontUrlByIds")
    fun getFontUrlByIds(@Query("fontIds") fontIds: String): Call<HttpResponse<GetFontByNameRsp>>
}
