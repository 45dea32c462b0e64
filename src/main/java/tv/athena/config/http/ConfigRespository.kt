/*
 * Builds the HTTP call that fetches configs through ConfigApi, choosing between a JSON body and
 * plain request parameters depending on whether the request carries extendInfo.
 */
package tv.athena.config.http

import org.json.JSONObject
import tv.athena.config.manager.data.ConfigRequest
import tv.athena.config.manager.data.ConfigResponse
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.util.isEmptyString

object ConfigRespository {

    fun requestConfigs(request: ConfigRequest): IRequest<ConfigResponse> {

        // With extendInfo, the request map fields and extendInfo travel together as one JSON body.
        // The JSONObject constructor throws if extendInfo is not the text of a JSON object.
        if (!request.extendInfo.isEmptyString()) {

            var jsonObject = JSONObject()
            request.praseRequestMap().forEach { (key, value) ->
                jsonObject.put(key, value)
            }
            jsonObject.put("extendInfo", JSONObject(request.extendInfo))
            return Axis.getService(IHttpService::class.java)!!.create(ConfigApi::class.java).requestWithJson(
                    "application/json",
                    jsonObject.toString()
            )
        }

        // Without extendInfo, the same map is sent as plain request parameters.
        return Axis.getService(IHttpService::class.java)!!.create(ConfigApi::class.java).requestWithParams(request.praseRequestMap())
    }
}
