package gs.template.edit.resourceselector.factory

/**
 * Makes an instance through the public no-argument constructor; null when that fails.
 */
object InstanceFactory {
    @JvmStatic
    fun <T> create(clazz: Class<T>): T? {
        return try {
            clazz.newInstance()
        } catch (e: Exception) {
            null
        }
    }
}
