package gs.template.list.music.repo

import gs.template.common.network.metrics.BaseDataRepository
import gs.template.common.network.metrics.EnvHost
import gs.template.common.network.metrics.UriProvider

/**
 * The music store's server API on the assets server (the local server instead, while one is set).
 */
object MusicStoreRepository : BaseDataRepository<MusicStoreApi>() {
    override fun getEnvHost(): EnvHost = UriProvider.MATERIAL_ENV

    override fun getType(): Class<MusicStoreApi> = MusicStoreApi::class.java
}
