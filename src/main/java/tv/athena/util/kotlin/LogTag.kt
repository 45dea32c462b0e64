package tv.athena.util.kotlin

/**
 * A log tag for an object: its class's simple name.
 */
fun logTag(obj: Any): String = obj.javaClass.simpleName
