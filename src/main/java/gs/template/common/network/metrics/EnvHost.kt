package gs.template.common.network.metrics

import gs.template.util.env.EnvUriSetting
import gs.template.util.uriprovider.Env

/**
 * The hosts of one server per environment; host is the one of the current environment (the local server instead,
 * while one is set).
 */
class EnvHost(private val product: String, private val dev: String, private val productPre: String = product) {
    val host: String
        get() = EnvUriSetting.host(
            when (EnvUriSetting.getUriSetting()) {
                Env.Dev -> dev
                Env.ProductPre -> productPre
                else -> product
            }
        )
}
