package tv.athena.config.manager.data

/**
 * Where ConfigDataProvider gets configs: the disk cache or the config server.
 */
interface IDataSource {
    fun getConfigs(request: ConfigRequest, onResponse: ((ConfigResponse) -> Unit), onError: ((Throwable) -> Unit)?)

    fun updateConfigs(response: ConfigResponse)
}
