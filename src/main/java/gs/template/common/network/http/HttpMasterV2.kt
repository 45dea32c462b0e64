package gs.template.common.network.http

/**
 * The template (material) server, with a pre-release host, on OkHttp client 7 (app header parameters).
 */
object HttpMasterV2 : HttpMasterBase(7) {
    fun init(host: String, testHost: String, preHost: String) = setHosts(host, testHost, preHost)
}
