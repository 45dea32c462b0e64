package tv.athena.core.axis

/**
 * What a `<Interface>$$AxisBinder` implements: builds the implementation of the interface.
 */
interface AxisPointFactory<T> {
    fun buildAxisPoint(clazz: Class<T>): T
}
