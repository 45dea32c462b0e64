package tv.athena.util.permissions.request

/**
 * A request that goes on after its rationale (it is handed to Rationale.showRationale as the executor).
 */
interface IRequestExecutor : RequestExecutor
