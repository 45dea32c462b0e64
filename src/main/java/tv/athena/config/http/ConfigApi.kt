/*
 * Two POST routes to the same config endpoint. HttpService turns each call into an IRequest whose
 * response body is parsed as ConfigResponse.
 */
package tv.athena.config.http

import tv.athena.config.manager.data.ConfigResponse
import tv.athena.http.api.IRequest
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.PostParamMap

/**
 * The config server's API. Its base URL is the one AppConfig.initConfigs puts under
 * "AppConfig_EnvHost_Key".
 */
interface ConfigApi {

    @Post(baseUrlMapping = "AppConfig_EnvHost_Key", url = "/configs/mob")
    fun requestWithJson(@Header(key = "Content-Type") contentType: String, @Body body: String): IRequest<ConfigResponse>

    /**
     * Same endpoint as requestWithJson, but the fields go as a parameter map instead of a raw body
     * with a caller-chosen Content-Type.
     */
    @Post(baseUrlMapping = "AppConfig_EnvHost_Key", url = "/configs/mob")
    fun requestWithParams(@PostParamMap params: Map<String, String>): IRequest<ConfigResponse>
}
