package tv.athena.config.manager.callback

import tv.athena.config.manager.event.ConfigKeyChangedCallBack

/**
 * A listener of one config key, registered with AppConfig.registerKeyChanged.
 */
interface ConfigKeyListener : ConfigKeyChangedCallBack
