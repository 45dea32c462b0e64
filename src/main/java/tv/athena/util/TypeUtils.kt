package tv.athena.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Reads generic parameter types of API methods (AnnotationConverter).
 */
object TypeUtils {

    /** The class behind a type: List<String> gives List. */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is WildcardType -> getRawType(type.upperBounds[0])
        is TypeVariable<*> -> Any::class.java
        else -> throw IllegalArgumentException("Unexpected type $type")
    }

    /**
     * The generic form in which [context] (whose class is [rawType]) implements or extends [toResolve]:
     * for a HashMap<String, String> asked for Map, Map<K, V> as HashMap declares it.
     */
    @JvmStatic
    fun getSupertype(context: Type, rawType: Class<*>, toResolve: Class<*>): Type {
        if (rawType == toResolve) return context
        val supers = rawType.genericInterfaces.toList() + listOfNotNull(rawType.genericSuperclass)
        for (s in supers) {
            val raw = getRawType(s)
            if (toResolve.isAssignableFrom(raw)) return getSupertype(s, raw, toResolve)
        }
        return toResolve
    }

    /** Type argument [index], a wildcard read as its upper bound: Map<String, ? extends Foo> at 1 gives Foo. */
    @JvmStatic
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val arg = type.actualTypeArguments[index]
        return if (arg is WildcardType) arg.upperBounds[0] else arg
    }
}
