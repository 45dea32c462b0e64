package gs.template.common.network

/**
 * Network setup done right after the clients are made: the protocol configs start loading from their file cache.
 */
object NetworkPreloader {
    fun preload() {
        HttpProtocolMgr.preload()
    }
}
