package tv.athena.util.permissions.setting

/**
 * A system settings page opened for a result with the given request code.
 */
interface ISettingPage {
    fun start(requestCode: Int)
}
