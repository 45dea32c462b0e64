package tv.athena.config.manager.data

import java.io.Serializable

/**
 * The config server's answer for one bssCode (also what ConfigCacheSource keeps on disk): the
 * key-values in [configs] at version [bssVersion].
 */
class ConfigResponse() : Serializable {
    var result: Int = 0
    var configs: MutableMap<String, String> = HashMap()
    var deletes: MutableList<String>? = null
    var extendInfo: String? = null
    var bssCode: String = ""
    var bssMode: String = "all"
    var bssVersion: Long = 0

    /** A copy whose configs map is its own. */
    constructor(other: ConfigResponse) : this() {
        result = other.result
        configs = HashMap(other.configs)
        deletes = other.deletes
        extendInfo = other.extendInfo
        bssCode = other.bssCode
        bssMode = other.bssMode
        bssVersion = other.bssVersion
    }

    override fun toString(): String =
        "ConfigResponse(result=$result, bssCode=$bssCode, bssMode=$bssMode, bssVersion=$bssVersion, configs=$configs)"
}
