/*
 * Singleton repository that points its inherited api at the country environment host and forwards
 * country-code requests to it, returning the request's Observable as is.
 */
package gs.template.common.servercountry

import gs.template.common.network.metrics.BaseDataRepository
import gs.template.common.network.metrics.EnvHost
import gs.template.common.network.metrics.UriProvider
import io.reactivex.Observable

object ServerCountryRepository : BaseDataRepository<ServerCountryApi>() {

    override fun getEnvHost(): EnvHost {
        return UriProvider.BIUGO_COUNTRY_ENV
    }

    override fun getType(): Class<ServerCountryApi> {
        return ServerCountryApi::class.java
    }

    fun getCountryCode(countryParam: ServerCountryParam): Observable<ServerCountryRsp> {
        return api.getCountryCode(countryParam)
    }
}
