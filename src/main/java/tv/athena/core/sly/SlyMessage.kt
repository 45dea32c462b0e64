package tv.athena.core.sly

/**
 * Marker for a message posted through Sly. Sly.postMessage takes any object, so an event need
 * not implement it.
 */
interface SlyMessage
