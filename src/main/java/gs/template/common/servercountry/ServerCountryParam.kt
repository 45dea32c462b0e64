package gs.template.common.servercountry

import gs.template.list.home.servercountry.LocationInfo

/**
 * The body of the server-country query: SIM operator and country, system country and the location.
 */
class ServerCountryParam(
    val simOperator: String?,
    val simCountry: String?,
    val sysCountry: String?,
    val locationInfo: LocationInfo?
)
