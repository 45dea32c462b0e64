package gs.template.common.network.http

/**
 * The main API server (hosts from NetworkInitTask), on OkHttp client 6 (app and common-parameter headers).
 */
object HttpMaster : HttpMasterBase(6) {
    fun init(host: String, testHost: String) = setHosts(host, testHost)
}
