/*
 * Hands out one KindWrapper per Kind class, built lazily by KindsFactory with the shared storage
 * and cached for reuse.
 */
package com.duowan.kinds

import com.duowan.mobile.main.kinds.wrapper.KindWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * DESC    : Kind具体实现化
 *
 */
class KindsImpl internal constructor(
        private val storage: KindStorage,
        private val factory: KindsFactory) {

    private val features: ConcurrentHashMap<Class<out Kind>, KindWrapper<*, *>> = ConcurrentHashMap()

    /**
     * Builds a new list on each access, with one wrapper per registered class, and creates any
     * wrappers still missing from the cache.
     */
    val featuresWrapper: List<KindWrapper<*, *>>
        get() {
            val list = ArrayList<KindWrapper<*, *>>()
            val clsList = featureClasses()
            if (null != clsList && !clsList.isEmpty()) {
                for (c in clsList) {
                    list.add(wrapper(c))
                }
            }

            return list
        }

    fun <T : Kind> wrapper(c: Class<T>?): KindWrapper<*, *> {
        var feature: KindWrapper<*, *>? = features[c as Class<T>]
        // On a cache miss, the wrapper is created and stored. The factory returns null only for an
        // unregistered class, which is turned into the exception below.
        if (null == feature) {
            feature = create(c)
            if (null != feature) {
                features[c] = feature
            } else {
                throw RuntimeException("Kind is not used properly, is class:" + c.simpleName + " add kind's annotation")
            }
        }
        return feature
    }

    private fun <T : Kind> create(c: Class<T>?): KindWrapper<T, *>? {
        // A null class fails here with a NullPointerException before the factory is reached.
        return factory.create(c!!, storage)
    }

    private fun featureClasses(): Set<Class<out Kind>> = factory.featureClasses()
}
