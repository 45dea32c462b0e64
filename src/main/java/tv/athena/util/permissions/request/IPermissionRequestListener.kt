package tv.athena.util.permissions.request

/**
 * Receives the system's answer to a permission request (PermissionsFragment).
 */
interface IPermissionRequestListener {
    fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray)
}
