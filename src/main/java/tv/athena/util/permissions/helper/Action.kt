package tv.athena.util.permissions.helper

/**
 * Called with the outcome of a permission request (granted or denied permissions).
 */
interface Action<T> {
    fun onAction(data: T)
}
