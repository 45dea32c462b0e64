/*
 * A runtime error naming a class that has no registered binder.
 */
package com.yy.mobile.multivlayout

class AdapterNotFoundException(clazz: Class<*>) : RuntimeException("Do you have registered the binder for {className}.class in the adapter/pool?".replace("{className}", clazz.simpleName))
