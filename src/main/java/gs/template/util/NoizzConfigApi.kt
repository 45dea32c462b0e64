package gs.template.util

import tv.athena.config.manager.data.ConfigResponse
import tv.athena.http.api.IRequest
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.Url

/**
 * The config server's API, built by IHttpService: posts the JSON body to the given url.
 */
interface NoizzConfigApi {

    @Post
    fun postConfigs(
        @Url url: String,
        @Header(key = "Content-Type") contentType: String,
        @Header(key = "Host") host: String,
        @Body body: String
    ): IRequest<ConfigResponse>
}
