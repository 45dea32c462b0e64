package tv.athena.config.manager.event

/**
 * Told the new value of a config key after a refresh changed it (AppConfig.registerKeyChanged).
 */
interface ConfigKeyChangedCallBack {
    fun keyChanged(valuse: String)
}
