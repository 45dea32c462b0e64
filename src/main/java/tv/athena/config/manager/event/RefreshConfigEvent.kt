package tv.athena.config.manager.event

/**
 * Posted on Sly to make ConfigDataProvider fetch the configs again.
 */
class RefreshConfigEvent
