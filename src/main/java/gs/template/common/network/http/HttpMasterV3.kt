package gs.template.common.network.http

/**
 * The gateway server (play info...), on OkHttp client 1 (DNS chain, dynamic timeouts, retries).
 */
object HttpMasterV3 : HttpMasterBase(1) {
    fun init(host: String, testHost: String) = setHosts(host, testHost)
}
