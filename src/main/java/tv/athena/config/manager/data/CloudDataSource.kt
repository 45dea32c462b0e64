package tv.athena.config.manager.data

import tv.athena.config.http.ConfigRespository
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

/**
 * Fetches the configs from the config server (ConfigApi through IHttpService); answers on the HTTP
 * client's thread.
 */
class CloudDataSource : IDataSource {

    override fun getConfigs(request: ConfigRequest, onResponse: (ConfigResponse) -> Unit, onError: ((Throwable) -> Unit)?) {
        ConfigRespository.requestConfigs(request).enqueue(object : ICallback<ConfigResponse> {
            override fun onResponse(response: IResponse<ConfigResponse>) {
                val result = response.getResult()
                if (result != null) onResponse(result) else onError?.invoke(Exception("config response unreadable"))
            }

            override fun onFailure(request: IRequest<ConfigResponse>, t: Throwable?) {
                onError?.invoke(t ?: Exception("config request failed"))
            }
        })
    }

    /** The server is only read. */
    override fun updateConfigs(response: ConfigResponse) {
    }
}
