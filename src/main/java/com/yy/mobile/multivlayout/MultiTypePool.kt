/*
 * Stores each registration at the same index in three parallel lists, so a lookup finds a class's
 * index and then reads the adapter and linker at that index. Registering a class twice keeps both
 * entries, and lookups return the earliest one.
 */
package com.yy.mobile.multivlayout

class MultiTypePool(
        private val classes: MutableList<Class<*>> = ArrayList(),
        private val adapters: MutableList<Class<out MultiAdapter<*, *>>> = ArrayList(),
        private val linkers: MutableList<Linker<*>> = ArrayList()
) : TypePool {

    override fun register(clazz: Class<*>, adapter: Class<out MultiAdapter<*, *>>, linker: Linker<*>) {
        classes.add(clazz)
        adapters.add(adapter)
        linkers.add(linker)
    }

    /**
     * Loops until no match remains and drops every entry for the class from all three lists, which
     * keeps them aligned. Returns whether any entry was removed.
     */
    override fun unregister(clazz: Class<*>): Boolean {
        var indexOf = -1
        var contains = false
        while (true) {
            indexOf = classes.indexOf(clazz)
            if (indexOf == -1) break
            contains = true
            classes.removeAt(indexOf)
            adapters.removeAt(indexOf)
            linkers.removeAt(indexOf)
        }
        return contains
    }

    override fun firstIndexOf(clazz: Class<*>): Int {
        var index = classes.indexOf(clazz)
        if (index != -1) {
            return index
        }
        return -1
    }

    override fun getItemViewAdapter(index: Int): Class<out com.yy.mobile.multivlayout.MultiAdapter<*, *>> {
        return adapters[index]
    }

    override fun getLinker(index: Int): Linker<*> {
        return linkers[index]
    }
}
