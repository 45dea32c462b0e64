package mt.service.ad

/**
 * One entry of the remote config "shell_ad_config" (a JSON list): the ad slot [id], whether it shows,
 * and the ad units to try for it, in order.
 */
class ServerADConfig {
    var id: Int = 0
    var show: Boolean? = null
    var noizzAdWeight: Int? = null
    var adItems: List<AdItemConfig>? = null

    class AdItemConfig {
        var adUnitId: String = ""
        var adType: Int = 0
        var style: Int = 0
    }
}
