package tv.athena.util.permissions.request

/**
 * Goes on with a request after its rationale was shown.
 */
interface RequestExecutor {
    fun execute()
}
