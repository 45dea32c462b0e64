package gs.template.util

/**
 * Describes the device and the moment to the config server (sent as JSON in extendInfo).
 */
data class ConfigExtendInfo(
    val sysCountryLang: String,
    val mccMnc: String,
    val country: String,
    val hiidoId: String,
    val hourCst: String,
    val minCst: String,
    val hour: Int,
    val minute: Int,
    val channel: String,
    val random: Int,
    val deviceRandom: Int,
    val isDebug: Int,
    val rom: String
)
