package tv.athena.annotation

import kotlin.reflect.KClass

/**
 * Marks an implementation that the service registry (Axis) hands out through the
 * `<Interface>$$AxisBinder` of the interface it implements.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ServiceRegister(val serviceInterface: KClass<*> = Any::class)
