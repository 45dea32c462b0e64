package com.yy.mobile.multivlayout

/**
 * Registry of the item classes a multi-type list shows, each with the adapter class that binds it
 * and the linker that goes with it.
 */
interface TypePool {
    fun register(clazz: Class<*>, adapter: Class<out MultiAdapter<*, *>>, linker: Linker<*>)

    fun unregister(clazz: Class<*>): Boolean

    fun firstIndexOf(clazz: Class<*>): Int

    fun getItemViewAdapter(index: Int): Class<out MultiAdapter<*, *>>

    fun getLinker(index: Int): Linker<*>
}
