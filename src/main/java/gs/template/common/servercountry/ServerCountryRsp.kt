package gs.template.common.servercountry

/**
 * The server-country answer: code 0 and the country code the servers serve this device as.
 */
class ServerCountryRsp {
    var code: Int = 0
    var message: String? = null
    var data: Data? = null

    class Data {
        var countryCode: String? = null
    }

    override fun toString(): String = "ServerCountryRsp(code=$code, message=$message, countryCode=${data?.countryCode})"
}
