package tv.athena.util.permissions.setting

/**
 * Told when the user comes back from a settings page opened for a permission.
 */
interface IRequestSettingCallback {
    fun onFromSettingReturn()
}
